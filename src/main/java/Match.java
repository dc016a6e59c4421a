/*
 * Plays a simplified top-down match and a penalty shoot-out on the player and team arrays in
 * Assets. load, called while GameScreen is in state 4, starts a match, the second half or the
 * shoot-out; GameScreen then calls playFrame or playShootout once a frame, and each both updates
 * and draws. A match frame moves every player and then the ball, and the ball step settles goals,
 * restarts, possession and tackles. Half time, full time and the shoot-out's end set
 * Assets.gameState to 6 or 7, which sends GameScreen back to the menus, while counters in
 * TournamentScreen.scores grow as play goes on.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The match (state 5) and the shoot-out (state 9), played on Assets' players and teams.
 */
public final class Match implements SharedConstants {
    // The match. Positions are 8.8 fixed point on the 96 x 160 pitch, y from side 0's goal line:
    // side 0 (the user's) attacks towards y = 160, side 1 towards y = 0. In Assets.playerStats,
    // [0], [1] the player's position, [2], [3] the way he faces (256 = 1), [4] frames before he
    // can kick again
    static int ballX;
    static int ballY;
    /**
     * Velocity of a loose ball, 8.8 units a frame; moveBall uses it only while owner is -1.
     */
    static int ballVX;
    static int ballVY;
    /**
     * side × 11 + index, so 13 is side 1's player 2; -1 for a loose ball.
     */
    static int owner;
    /**
     * The side that touched the ball last; it decides between goal kick and corner and who takes a
     * throw-in.
     */
    private static int lastTouch;
    /**
     * Index in side 0 of the player the keys move.
     */
    private static int controlled;
    /**
     * Milliseconds of play; a match minute lasts Assets.matchTime of them, so half time falls at
     * 45 × matchTime.
     */
    static int clock;
    private static int half;
    private static int message;
    /**
     * Frames left of the current message; the clock and play stop while it is above zero.
     */
    static int messageTime;
    /**
     * The side that kicks off when the message ends, or -1 for none.
     */
    private static int restart;
    private static long lastFrame;

    // Starts a match, the second half or the shoot-out, or goes on after substitutions
    public static void load() {
        // A new match with loadTarget 9 becomes the shoot-out; any other new match kicks off from
        // the user's side.
        if (Assets.newMatch && Assets.loadTarget == 9) {
            Assets.newMatch = false;
            startShootout();
        } else if (Assets.newMatch) {
            Assets.newMatch = false;
            clock = 0;
            half = 0;
            kickOff(Assets.userSide);
        } else if (Assets.gameState == 3 && half == 0 && clock >= 45 * Assets.matchTime) {
            half = 1;
            kickOff(1 - Assets.userSide);
        }
        // Resetting the frame time keeps time spent in menus and loading out of the clock.
        lastFrame = System.currentTimeMillis();
    }

    private static void kickOff(int side) {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] p = Assets.playerStats[t][i];
                int[] spot = spot(t, i);
                p[0] = spot[0];
                // Each team stands in its own half at three fifths of its formation depth; a
                // goalkeeper's 6 units becomes 3.6, and side 1 is mirrored to 160 - y.
                p[1] = spot[1] * 3 / 5;
                if (t == 1) p[1] = (160 << 8) - p[1];
                p[2] = 0;
                // Side 0 faces towards y = 160 and side 1 towards y = 0.
                p[3] = t == 0 ? 256 : -256;
            }
        }
        ballX = 48 << 8;
        ballY = 80 << 8;
        ballVX = ballVY = 0;
        // The kicking side's player 10 starts with the ball, 2 units (512) behind the centre spot
        // on his own side.
        int[] striker = Assets.playerStats[side][10];
        striker[0] = ballX;
        striker[1] = ballY + (side == 0 ? -512 : 512);
        owner = side * 11 + 10;
        lastTouch = side;
        showMessage(0, 20, -1);
        MusicPlayer.playEffect(0);
    }

    // Player i's spot in his team's formation, seen from his own goal line, 8.8
    private static int[] spot(int side, int i) {
        // Side 0 uses the formation stored by Assets.applyFormation once its goalkeeper's y (6 <<
        // 16) is set, shifting 16.16 to 8.8; side 1, and side 0 before that, use formation 0
        // (4-4-2).
        if (side == 0 && Assets.teamState[2][10] != 0)
            return new int[] {Assets.teamState[2][9 + i * 2] >> 8, Assets.teamState[2][10 + i * 2] >> 8};
        int[] s = Assets.formationSpot(0, i);
        return new int[] {s[0] << 8, s[1] << 8};
    }

    private static void showMessage(int m, int frames, int restartSide) {
        message = m;
        messageTime = frames;
        restart = restartSide;
    }

    public static void playFrame(Graphics g, int keys, int held) {
        long now = System.currentTimeMillis();
        // Capping the step at 100 ms keeps a stalled frame from moving the clock more than that.
        int elapsed = (int) Math.min(100, now - lastFrame);
        lastFrame = now;
        if (messageTime > 0) {
            // A kick-off follows only when the message asked for one; a goal's message names the
            // side that conceded.
            if (--messageTime == 0 && restart >= 0) kickOff(restart);
        } else {
            clock += elapsed;
            play(keys, held);
        }
        // With matchTime 60, half time comes after 2700 ms of play and full time after 5400.
        int minute = clock / Assets.matchTime;
        if (Assets.gameState == 3 && half == 0 && minute >= 45) {
            // Pinning the clock at exactly 45 minutes lets load recognise half time; gameState 6
            // sends GameScreen to the menus. Outside gameState 3 neither half time nor full time
            // is called.
            clock = 45 * Assets.matchTime;
            Assets.gameState = 6;
            MusicPlayer.playEffect(1);
        } else if (Assets.gameState == 3 && minute >= 90) {
            clock = 90 * Assets.matchTime;
            Assets.gameState = 7;
            // finishMatch records the goals with the user's side first.
            Assets.finishMatch(false);
            MusicPlayer.playEffect(1);
        }
        drawMatch(g, Math.min(clock / Assets.matchTime, 90));
    }

    private static void play(int keys, int held) {
        // Each frame with an owner adds one to the owning side's counter at 12 or 13.
        if (owner >= 0) TournamentScreen.scores[12 + owner / 11]++;
        // The user runs his player nearest the ball; difficulty speeds up the other side
        if (owner != controlled) controlled = nearest(0);
        // faster is a percentage added to side 1's speed only: speed 225 (skill 45) with faster 20
        // becomes 270.
        int faster = Math.max(TournamentScreen.speedAdjust, TournamentScreen.minSpeed);
        for (int t = 0; t < 2; t++) {
            int chaser = nearest(t);
            for (int i = 0; i < 11; i++) {
                int[] p = Assets.playerStats[t][i];
                if (p[4] > 0) p[4]--;
                // 180 to 270 8.8 units a frame for skill 0 to 90, about 0.7 to 1.05 units.
                int speed = 180 + (p[34] & 0xff);
                if (t == 1) speed = speed * (100 + faster) / 100;
                if (t == 0 && i == controlled) {
                    // Held right and up give +256 in x and y, up pointing to y = 160, the goal
                    // side 0 attacks. The player heads for a point 8 units along that way, so
                    // moveTo steps him at full speed and turns his facing into a unit vector.
                    int dx = ((held & 2) != 0 ? 256 : 0) - ((held & 1) != 0 ? 256 : 0);
                    int dy = ((held & 4) != 0 ? 256 : 0) - ((held & 8) != 0 ? 256 : 0);
                    if (dx != 0 || dy != 0) {
                        p[2] = dx;
                        p[3] = dy;
                        moveTo(p, p[0] + dx * 8, p[1] + dy * 8, speed);
                    }
                    // Fire with the ball: within 60 units of the goal line he shoots at the
                    // centre, moved 4 units by a held left or right; farther out he kicks 50 units
                    // along his facing at power 800, counted in scores[8].
                    if ((keys & 0x10) != 0 && owner == i) {
                        int goalY = 160 << 8;
                        if (goalY - p[1] < 60 << 8) shoot(t, p, (48 << 8) + dx * 4, goalY);
                        else {
                            kick(t, p, p[0] + p[2] * 50, p[1] + p[3] * 50, 800);
                            TournamentScreen.scores[8]++;
                        }
                    }
                } else if (owner == t * 11 + i) {
                    runWithBall(t, i, p, speed);
                } else if (i == 0) {
                    int goalY = t == 0 ? 3 << 8 : 157 << 8;
                    moveTo(p, Math.max(43 << 8, Math.min(53 << 8, ballX)), goalY, speed);
                } else if (i == chaser && owner / 11 != t) {
                    moveTo(p, ballX, ballY, speed);
                } else {
                    // The rest hold their shape: three fifths of their spot's depth plus 9/20 of
                    // the ball's distance from their own goal line, x moved a quarter of the
                    // ball's offset from the centre, at three quarters speed. A side 0 spot 75
                    // units deep with the ball at 100 gives 45 + 45 = 90.
                    int[] s = spot(t, i);
                    int y = s[1] * 3 / 5 + (t == 0 ? ballY : (160 << 8) - ballY) * 9 / 20;
                    moveTo(p, s[0] + (ballX - (48 << 8)) / 4, t == 0 ? y : (160 << 8) - y, speed * 3 / 4);
                }
            }
        }
        // The ball moves after every player, so an owned ball sits ahead of its owner's new
        // position.
        moveBall();
    }

    // The outfield player of side t nearest the ball
    private static int nearest(int t) {
        // The goalkeeper (0) is never picked; on equal distance the lower index stays.
        int best = 1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 1; i < 11; i++) {
            int[] p = Assets.playerStats[t][i];
            int d = distance(ballX - p[0], ballY - p[1]);
            if (d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * Shifting by 4 before squaring keeps the sum within an int for pitch coordinates (40960
     * becomes 2560); the result is exact to 1/16 of a unit and never below 16. 3 and 4 units (768,
     * 1024) become 48 and 64, root 80, so 1280, 5 units.
     */
    private static int distance(int dx, int dy) {
        dx >>= 4;
        dy >>= 4;
        return Assets.isqrt(dx * dx + dy * dy) << 4;
    }

    /**
     * Within one step the player lands on the target and keeps his facing; otherwise his facing
     * becomes the unit vector (256 = 1) towards it and he moves speed along it. From (0, 0) to 10
     * units along x at speed 256: facing (256, 0), one unit moved.
     */
    private static void moveTo(int[] p, int x, int y, int speed) {
        int d = distance(x - p[0], y - p[1]);
        if (d <= speed) {
            p[0] = x;
            p[1] = y;
        } else {
            p[2] = (x - p[0]) * 256 / d;
            p[3] = (y - p[1]) * 256 / d;
            p[0] += p[2] * speed >> 8;
            p[1] += p[3] * speed >> 8;
        }
    }

    // The game's player with the ball runs for the goal, passes when pressed and shoots in range
    private static void runWithBall(int t, int i, int[] p, int speed) {
        int goalY = t == 0 ? 160 << 8 : 0;
        int toGoal = distance((48 << 8) - p[0], goalY - p[1]);
        int skill = p[34] & 0xff;
        // A goalkeeper with the ball clears at once: 60 units upfield, up to 20 units either side,
        // power 800.
        if (i == 0) {
            kick(t, p, p[0] + (random(41) - 20 << 8), t == 0 ? p[1] + (60 << 8) : p[1] - (60 << 8), 800);
            return;
        }
        // Shoots inside 20 units of the goal's centre, or inside 40 units with a 5% chance each
        // frame.
        if (toGoal < 20 << 8 || (toGoal < 40 << 8 && random(100) < 5)) {
            shoot(t, p, 48 << 8, goalY);
            return;
        }
        // With an opponent within 8 units he passes 3% of frames, to the teammate farthest upfield
        // who is ahead of him and within 50 units; power grows with distance, so 24 units gives
        // 300 + 6144 / 24 = 556, counted in scores[8 + t].
        if (random(100) < 3 && pressed(t, p)) {
            int mate = -1;
            int best = t == 0 ? p[1] : -p[1];
            for (int m = 1; m < 11; m++) {
                int[] q = Assets.playerStats[t][m];
                int ahead = t == 0 ? q[1] : -q[1];
                if (m != i && ahead > best && distance(q[0] - p[0], q[1] - p[1]) < 50 << 8) {
                    best = ahead;
                    mate = m;
                }
            }
            // mate stays -1 when nobody qualifies, and he runs on.
            if (mate > 0) {
                int[] q = Assets.playerStats[t][mate];
                kick(t, p, q[0], q[1], 300 + distance(q[0] - p[0], q[1] - p[1]) / 24);
                TournamentScreen.scores[8 + t]++;
                return;
            }
        }
        // Runs for the goal line while halving his x offset from the centre, at 60% plus a third
        // of his skill as a percentage of speed: skill 45 gives 75%.
        moveTo(p, (48 << 8) + (p[0] - (48 << 8)) / 2, goalY, speed * (60 + skill / 3) / 100);
    }

    // True when an opponent is close to the player
    private static boolean pressed(int t, int[] p) {
        // Any opponent within 8 units counts, the goalkeeper included.
        for (int m = 0; m < 11; m++) {
            int[] q = Assets.playerStats[1 - t][m];
            if (distance(q[0] - p[0], q[1] - p[1]) < 8 << 8) return true;
        }
        return false;
    }

    private static int random(int n) {
        // Masking to 15 bits makes the value non-negative, so the result lies in 0 to n - 1.
        return (Assets.nextRandom() & 0x7fff) % n;
    }

    // Aims at the goal at x with an error that shrinks with skill
    private static void shoot(int t, int[] p, int x, int goalY) {
        // The error reaches 30 × (100 - skill) either way: skill 60 with the top roll gives 1200,
        // about 4.7 units, and skill 100 hits the aim. Shots are counted at 2 + t and those
        // between the posts at 4 + t.
        int error = (100 - (p[34] & 0xff)) * 30 * (random(201) - 100) / 100;
        x += error;
        TournamentScreen.scores[2 + t]++;
        if (betweenPosts(x)) TournamentScreen.scores[4 + t]++;
        kick(t, p, x, goalY, 900);
    }

    // The goals' posts stand at the x of GameConstants.fieldCorners (16.16)
    private static boolean betweenPosts(int x) {
        // Shifting by 8 turns the 16.16 corners into 8.8 to match x.
        return x >= fieldCorners[0][0] >> 8 && x <= fieldCorners[1][0] >> 8;
    }

    private static void kick(int t, int[] p, int x, int y, int power) {
        // The velocity has length power towards the target; distance is at least 16, so the
        // division never fails. The kicker cannot take the ball for 8 frames, since play counts
        // [4] down and takeBall needs it at 0.
        int d = distance(x - p[0], y - p[1]);
        ballVX = (x - p[0]) * power / d;
        ballVY = (y - p[1]) * power / d;
        owner = -1;
        lastTouch = t;
        p[4] = 8;
    }

    private static void moveBall() {
        if (owner >= 0) {
            int[] p = Assets.playerStats[owner / 11][owner % 11];
            // An owned ball sits 2 units in front of its owner along his facing.
            ballX = p[0] + p[2] * 2;
            ballY = p[1] + p[3] * 2;
        } else {
            ballX += ballVX;
            ballY += ballVY;
            // A loose ball loses a sixteenth of its speed each frame: 900 becomes 843, then 790.
            ballVX = ballVX * 15 / 16;
            ballVY = ballVY * 15 / 16;
        }
        if (ballY < 0 || ballY > 160 << 8) {
            // End 0 is side 0's own goal line at y 0, end 1 side 1's at y 160.
            int end = ballY < 0 ? 0 : 1;
            if (betweenPosts(ballX)) {
                // A goal for the side attacking this end
                int t = 1 - end;
                Assets.teamState[t][8]++;
                TournamentScreen.scores[t]++;
                Assets.vibrate(300);
                MusicPlayer.playEffect(0);
                owner = -1;
                // The message runs 40 frames, then the side defending that end, the one that
                // conceded, kicks off.
                showMessage(1, 40, end);
            } else if (lastTouch == end) {
                restartAt(1 - end, ballX < 48 << 8 ? 1 << 8 : 95 << 8, end == 0 ? 1 << 8 : 159 << 8, -1, 8);
            } else {
                restartAt(end, 48 << 8, end == 0 ? 4 << 8 : 156 << 8, 0, 7);
            }
        } else if (ballX < 0 || ballX > 96 << 8) {
            // Over a touch line: a throw-in to the side that did not touch it last, at the ball's
            // y with x kept within 1 to 95.
            restartAt(1 - lastTouch, Math.max(1 << 8, Math.min(95 << 8, ballX)), ballY, -1, 6);
        } else if (owner < 0) {
            takeBall();
        } else {
            tackle();
        }
    }

    // Play goes on with the ball to player i of side t, or to the nearest when i is -1
    private static void restartAt(int t, int x, int y, int i, int m) {
        // Each restart pauses play for 15 frames while its message shows.
        ballX = x;
        ballY = y;
        ballVX = ballVY = 0;
        owner = t * 11 + (i < 0 ? nearest(t) : i);
        int[] p = Assets.playerStats[t][owner % 11];
        p[0] = x;
        p[1] = y;
        lastTouch = t;
        showMessage(m, 15, -1);
    }

    private static void takeBall() {
        // Players are tried side 0 first, then by index, and the first to qualify takes the ball.
        // A ball slower than 400 (about 1.6 units a frame) goes to anyone in reach who may play
        // it, 4 units for goalkeepers and 3 for others; a faster one only by chance, 30% plus a
        // third of skill for a goalkeeper and 20% for the rest.
        int speed = distance(ballVX, ballVY);
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] p = Assets.playerStats[t][i];
                int reach = i == 0 ? 4 << 8 : 3 << 8;
                if (p[4] == 0 && distance(ballX - p[0], ballY - p[1]) < reach
                        && (speed < 400 || random(100) < (i == 0 ? 30 + (p[34] & 0xff) / 3 : 20))) {
                    // A goalkeeper stopping a fast ball from the other side shows message 4, the
                    // one the shoot-out shows for a save.
                    if (i == 0 && speed >= 400 && lastTouch != t) {
                        showMessage(4, 10, -1);
                        MusicPlayer.playEffect(2);
                    }
                    owner = t * 11 + i;
                    lastTouch = t;
                    return;
                }
            }
        }
    }

    // The pitch seen from above, two pixels a unit, following the ball; the scoreboard on top
    private static void drawMatch(Graphics g, int minute) {
        // The camera centres the ball in the 128 x 160 view within limits, and y is flipped so
        // side 0 attacks up the screen; the ball at (48, 80) gives camX 32 and camY 74.
        int camX = Math.max(-16, Math.min(80, (ballX >> 7) - 64));
        int camY = Math.max(-24, Math.min(176, ((160 << 8) - ballY >> 7) - 86));
        g.setClip(0, 0, 128, 160);
        g.setColor(0x2e8b3a);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0x349a40);
        // Stripes every 40 pixels over the 192 x 320 pitch, then the touch and goal lines, halfway
        // line, a centre circle 36 across and boxes 104 wide and 32 deep.
        for (int y = 0; y < 320; y += 40) g.fillRect(-camX, y - camY, 192, 20);
        g.setColor(0xffffff);
        g.drawRect(-camX, -camY, 192, 320);
        g.drawLine(-camX, 160 - camY, 192 - camX, 160 - camY);
        g.drawArc(78 - camX, 142 - camY, 36, 36, 0, 360);
        g.drawRect(44 - camX, -camY, 104, 32);
        g.drawRect(44 - camX, 288 - camY, 104, 32);
        // Shifting by 15 turns the 16.16 post positions into pixels at two a unit.
        int post = (fieldCorners[0][0] >> 15) - camX;
        int width = fieldCorners[1][0] - fieldCorners[0][0] >> 15;
        g.drawRect(post, -6 - camY, width, 6);
        g.drawRect(post, 320 - camY, width, 6);
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] p = Assets.playerStats[t][i];
                int x = (p[0] >> 7) - camX;
                int y = ((160 << 8) - p[1] >> 7) - camY;
                if (t == 0 && i == controlled) {
                    g.setColor(0xffff00);
                    g.drawRect(x - 3, y - 7, 6, 9);
                }
                // Goalkeepers get their own colours: light blue for side 0, green for side 1;
                // outfielders are blue and red.
                g.setColor(t == 0 ? (i == 0 ? 0x40c0f0 : 0x1f3fd0) : (i == 0 ? 0x30d060 : 0xd02020));
                g.fillRect(x - 2, y - 4, 5, 5);
                g.setColor(0xf0c090);
                g.fillRect(x - 1, y - 6, 3, 2);
            }
        }
        int x = (ballX >> 7) - camX;
        int y = ((160 << 8) - ballY >> 7) - camY;
        g.setColor(0);
        g.fillRect(x - 1, y - 1, 4, 4);
        g.setColor(0xffffff);
        g.fillRect(x - 1, y - 1, 3, 3);
        g.setColor(0);
        g.fillRect(0, 0, 128, 12);
        drawScore(g, 56);
        byte[] line = (minute + "'").getBytes();
        // Anchor 24 is TOP | RIGHT, so the minute ends at x 127; 17 is TOP | HCENTER.
        TournamentScreen.drawBytes(g, line, 0, line.length, 127, -4, 24);
        if (messageTime > 0) {
            byte[] m = TournamentScreen.matchMessages[message];
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            g.fillRect(24, 60, 80, 14);
            TournamentScreen.drawBytes(g, m, 1, m[0], 64, 58, 17);
        }
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 149, 128, 11);
        // The bottom bar names the player the keys control.
        drawName(g, TournamentScreen.currentTeam, Assets.playerStats[0][controlled][36], 2);
    }

    // The home team's code, the score and the away team's code, centred on x at the top
    private static void drawScore(Graphics g, int x) {
        TournamentScreen.setImageIndex(2);
        byte[] home = TournamentScreen.teamCodes[Assets.userSide];
        byte[] away = TournamentScreen.teamCodes[1 - Assets.userSide];
        String score = " " + Assets.teamState[Assets.userSide][8] + "-" + Assets.teamState[1 - Assets.userSide][8] + " ";
        // Each team code is bytes 1 to 3 of its teamCodes entry; the user's side always comes
        // first.
        byte[] line = (new String(home, 1, 3) + score + new String(away, 1, 3)).getBytes();
        TournamentScreen.drawBytes(g, line, 0, line.length, x, -4, 17);
    }

    // The name of player p (squad index) of a team, at the bottom of the screen from x
    private static void drawName(Graphics g, int team, int p, int x) {
        // The record layout matches Assets.loadTeam; the name is the first 16 bytes of the
        // player's 22-byte record.
        int at = 24 + team * 360 + 30 + p * 22;
        TournamentScreen.drawTextBuffer(g, TournamentScreen.teamData, at, 16, x, 140, 20);
        g.setClip(0, 0, 128, 160);
    }

    // The shoot-out (mode 3, state 9). Side s has taken kicks[s], a bit a kick in scored[s] (1 a
    // goal); Assets.goals count in Assets.teamState[s][8]. Aims and dives: 0 left, 1 centre, 2 right
    static int[] kicks = new int[2];
    static int[] scored = new int[2];
    /**
     * The side taking the current kick; the other side keeps goal.
     */
    static int kicker;
    /**
     * Index in the kicking side of the player taking it.
     */
    static int shooter;
    // 0 the keeper picks a side, 1 the kicker aims, 2 the kick and its result (frames counts its
    // 30 frames: the ball arrives at 8), 3 over
    static int phase;
    static int aim;
    static int dive;
    /**
     * 0 none yet, 1 goal, 4 saved, 5 over the bar; it also indexes the match messages.
     */
    static int result;
    static int frames;

    private static void startShootout() {
        kicks[0] = kicks[1] = scored[0] = scored[1] = 0;
        // The user's side kicks first.
        kicker = Assets.userSide;
        nextKick();
        MusicPlayer.playEffect(0);
    }

    private static boolean human(int side) {
        // Side 0 always belongs to the user; side 1 is played by a person only when controlledSide
        // is 2.
        return side == 0 || Assets.controlledSide == 2;
    }

    // Kickers take turns from the last of the eleven, the goalkeeper eleventh. The game's keeper
    // guesses at once; a player keeper picks first
    private static void nextKick() {
        // Kick 0 goes to player 10, kick 10 to the goalkeeper (0), and kick 11 back to player 10.
        shooter = 10 - kicks[kicker] % 11;
        aim = dive = 1;
        result = 0;
        phase = 1;
        // The game's keeper chooses his dive at random before the kicker aims.
        if (human(1 - kicker)) phase = 0;
        else dive = random(3);
    }

    public static void playShootout(Graphics g, int keys) {
        // Right and left move the aim or the dive one step, held within 0 to 2.
        int move = (keys & 2) != 0 ? 1 : (keys & 1) != 0 ? -1 : 0;
        if (phase == 0) {
            dive = Math.max(0, Math.min(2, dive + move));
            // Fire fixes the dive and passes the turn to the kicker.
            if ((keys & 0x10) != 0) phase = 1;
        } else if (phase == 1 && !human(kicker)) {
            // The game's kicker shoots at a random spot at once.
            takeKick(random(3));
        } else if (phase == 1) {
            aim = Math.max(0, Math.min(2, aim + move));
            if ((keys & 0x10) != 0) takeKick(aim);
        } else if (phase == 2 && ++frames == 8) {
            // The ball arrives
            kicks[kicker]++;
            // Bit kicks - 1, taken modulo 32, marks the goal for the dots.
            if (result == 1) {
                scored[kicker] |= 1 << (kicks[kicker] - 1 & 31);
                Assets.teamState[kicker][8]++;
                TournamentScreen.scores[kicker]++;
                Assets.vibrate(300);
                MusicPlayer.playEffect(0);
            }
        } else if (phase == 2 && frames == 30) {
            // The result has shown. Five kicks each, then one each until one side leads
            if (kicks[0] == kicks[1] && kicks[0] >= 5 && Assets.teamState[0][8] != Assets.teamState[1][8]) {
                // The check waits for equal counts of at least five: 4-3 after five each ends it,
                // 3-3 after five each goes on.
                phase = 3;
                Assets.gameState = 7;
                Assets.finishMatch(false);
                MusicPlayer.playEffect(1);
            } else {
                kicker = 1 - kicker;
                nextKick();
            }
        }
        drawShootout(g);
    }

    // A weak kicker may shoot over the bar; a kick where the keeper dives is saved
    private static void takeKick(int a) {
        aim = a;
        // Over the bar with chance (40 - skill) / 2 percent, so skill 20 gives 10% and skill 40 or
        // more never misses that way; otherwise aiming where the keeper dives is saved and any
        // other aim scores.
        int skill = Assets.playerStats[kicker][shooter][34] & 0xff;
        result = random(100) < (40 - skill) / 2 ? 5 : a == dive ? 4 : 1;
        phase = 2;
        frames = 0;
    }

    // The goal seen from the penalty spot: posts at x 20 and 108, bar at y 44, goal line at y 84
    private static void drawShootout(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x404850);
        g.fillRect(0, 0, 128, 50);
        g.setColor(0x2e8b3a);
        g.fillRect(0, 50, 128, 110);
        g.setColor(0x349a40);
        for (int y = 90; y < 160; y += 24) g.fillRect(0, y, 128, 12);
        g.setColor(0xc0c0c0);
        for (int x = 26; x < 108; x += 6) g.drawLine(x, 45, x, 83);
        for (int y = 50; y < 84; y += 6) g.drawLine(21, y, 107, y);
        g.setColor(0xffffff);
        g.drawLine(0, 84, 128, 84);
        g.drawRect(8, 84, 112, 14);
        g.fillRect(63, 131, 3, 2);
        g.fillRect(19, 43, 3, 42);
        g.fillRect(106, 43, 3, 42);
        g.fillRect(19, 43, 90, 3);
        // The keeper: at the side he picks while he picks, then he dives
        int keeper = 1 - kicker;
        // flying counts the ball's 8 frames of flight and stays 8 after it arrives, in phase 3
        // too.
        int flying = phase < 2 ? 0 : Math.min(frames, 8);
        int x = 64;
        if (phase == 0) x += (dive - 1) * 28;
        g.setColor(keeper == 0 ? 0x40c0f0 : 0x30d060);
        // From frame 5 a keeper who picked a side lies across it at x 36 or 92; one who stays
        // central keeps standing.
        if (flying > 4 && dive != 1) {
            x = 36 + dive * 28;
            g.fillRect(x - 12, 64, 24, 8);
            g.setColor(0xf0c090);
            g.fillRect(dive == 0 ? x - 16 : x + 12, 65, 5, 5);
        } else {
            g.fillRect(x - 4, 62, 9, 14);
            g.fillRect(x - 8, 54, 3, 14);
            g.fillRect(x + 6, 54, 3, 14);
            g.fillRect(x - 4, 76, 3, 8);
            g.fillRect(x + 2, 76, 3, 8);
            g.setColor(0xf0c090);
            g.fillRect(x - 2, 56, 5, 5);
        }
        // The kicker behind the ball, the ball on its way to the aim (over the bar when missed)
        g.setColor(kicker == 0 ? 0x1f3fd0 : 0xd02020);
        // The kicker runs up a pixel right and a pixel up each frame.
        g.fillRect(50 + flying, 134 - flying, 7, 12);
        g.setColor(0xf0c090);
        g.fillRect(52 + flying, 129 - flying, 4, 4);
        int targetX = 36 + aim * 28;
        // 34 lies above the bar at 44; 68 is halfway down the goal.
        int targetY = result == 5 ? 34 : 68;
        // The ball shrinks from 6 to 4 pixels as it moves from (64, 130) to the target over 8
        // frames.
        int size = 6 - flying / 4;
        g.setColor(0xffffff);
        x = 64 + (targetX - 64) * flying / 8;
        g.fillRect(x - size / 2, 130 + (targetY - 130) * flying / 8 - size / 2, size, size);
        if (phase == 1 && human(kicker)) {
            g.setColor(0xffff00);
            g.drawRect(targetX - 6, targetY - 6, 12, 12);
        }
        // The score, a dot a kick (the last five), the message and the player on the move
        g.setColor(0);
        g.fillRect(0, 0, 128, 20);
        g.fillRect(0, 149, 128, 11);
        for (int s = 0; s < 2; s++) {
            // Dots show the last five kicks, grey for not yet taken, green for a goal and red for
            // a miss, the user's side on the left.
            int from = Math.max(0, kicks[s] - 5);
            for (int k = 0; k < 5; k++) {
                int goal = scored[s] >> (from + k & 31) & 1;
                g.setColor(from + k >= kicks[s] ? 0x606060 : goal != 0 ? 0x40e040 : 0xe04040);
                g.fillRect((s == Assets.userSide ? 4 : 88) + k * 8, 14, 5, 5);
            }
        }
        drawScore(g, 64);
        // Texts 118 and 119 of menu.bin: the keeper's and the kicker's turn
        int text = phase == 0 ? 118 : phase == 1 && human(kicker) ? 119 : -1;
        // The box shows the turn's text, or the result once the ball has arrived.
        if (text > 0 || flying == 8) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            g.fillRect(6, 104, 116, 14);
            byte[] m = TournamentScreen.matchMessages[result];
            if (text > 0) TournamentScreen.drawEntry(g, text, 64, 102, 17);
            else TournamentScreen.drawBytes(g, m, 1, m[0], 64, 102, 17);
        }
        // The name shown is the keeper's while he picks and the kicker's otherwise; side 1's team
        // is whichever of homeTeam and awayTeam currentTeam is not.
        int side = phase == 0 ? keeper : kicker;
        int team = TournamentScreen.currentTeam;
        if (side == 1) {
            team = team == TournamentScreen.homeTeam ? TournamentScreen.awayTeam : TournamentScreen.homeTeam;
        }
        byte[] line = TournamentScreen.teamCodes[side];
        TournamentScreen.drawBytes(g, line, 1, 3, 2, 140, 20);
        drawName(g, team, Assets.playerStats[side][phase == 0 ? 0 : shooter][36], 26);
    }

    // An opponent next to the ball's owner may win it
    private static void tackle() {
        // Each opponent within 3 units of the ball tries in index order, with chance (10 + faster
        // + his skill - holder's skill / 2) / 400, faster counting for side 1 only; skill 50
        // against a holder of 60 gives 30 / 400, 7.5% a frame.
        int t = 1 - owner / 11;
        int[] holder = Assets.playerStats[owner / 11][owner % 11];
        for (int i = 0; i < 11; i++) {
            int[] p = Assets.playerStats[t][i];
            int faster = t == 1 ? Math.max(TournamentScreen.speedAdjust, TournamentScreen.minSpeed) : 0;
            if (distance(ballX - p[0], ballY - p[1]) < 3 << 8
                    && random(400) < 10 + faster + (p[34] & 0xff) - (holder[34] & 0xff) / 2) {
                owner = t * 11 + i;
                lastTouch = t;
                // The loser cannot take the ball back for 10 frames; scores[6 + t] counts tackles
                // won.
                holder[4] = 10;
                TournamentScreen.scores[6 + t]++;
                return;
            }
        }
    }
}
