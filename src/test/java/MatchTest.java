/*
 * Plays friendly matches in one emulator, in name order, because c_ goes on with the match that b_
 * started and stopped. Some tests wait for the running game to reach a menu. Others suspend the
 * game loop, set ball, clock or state fields, and call Match.playFrame themselves on an off-screen
 * Graphics, then check goals, scores and gameState.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("football.jad");
    }

    // Play, Friendly, two teams, side, squad, formation, style, Play
    static void startFriendly() throws Exception {
        Phone.menu(0);
        Phone.press(Canvas.FIRE, 4);
        Phone.menu(17);
        Phone.press(-7);
        Phone.press(-6);
        Phone.press(-6);
        Phone.waitFor(() -> Assets.state == 5, 5000);
    }

    // The loop stops, and the test plays the frames
    static Graphics stopLoop() throws Exception {
        // The 300 ms sleep gives the running loop time to notice suspended before the test draws
        // frames itself.
        GameScreen.suspended = true;
        Thread.sleep(300);
        Match.messageTime = 0;
        return Image.createImage(128, 160).getGraphics();
    }

    @Test
    public void a_aFriendlyPlaysTwoHalvesWithStatisticsBetween() throws Exception {
        startFriendly();
        // A matchTime of 20 puts half time at clock 900, since test c shows the half ending at 45
        // * matchTime.
        Assets.matchTime = 20;
        Phone.waitFor(() -> Assets.gameState == 6, 10000);
        Phone.menu(21);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Assets.gameState == 7, 10000);
        Phone.menu(21);
        assertEquals(TournamentScreen.scores[0] + TournamentScreen.scores[1], Assets.goals[0] + Assets.goals[1]);
        assertEquals(100, TournamentScreen.scores[10] + TournamentScreen.scores[11]);
        Phone.press(Canvas.FIRE);
        Phone.menu(0);
    }

    @Test
    public void b_aGoalCountsBetweenThePostsAndNotBesideThem() throws Exception {
        startFriendly();
        Graphics g = stopLoop();
        // x takes the values 30 and then 48, and the ball carries eight fraction bits (x << 8).
        // Only the shot at 48, which moves down at 900 per frame from row 159, must count.
        for (int x = 30; x <= 48; x += 18) {
            Match.messageTime = 0;
            Match.owner = -1;
            Match.ballX = x << 8;
            Match.ballY = 159 << 8;
            Match.ballVX = 0;
            Match.ballVY = 900;
            Match.playFrame(g, 0, 0);
            // These counts are absolute, so they rely on the fresh friendly having no goal yet: 0
            // after the shot at 30, and 1 after the shot at 48.
            assertEquals(x == 48 ? 1 : 0, Assets.teamState[0][8]);
            assertEquals(x == 48 ? 1 : 0, TournamentScreen.scores[0]);
        }
    }

    @Test
    public void c_halfTimeAt45AndFullTimeAt90() throws Exception {
        Graphics g = stopLoop();
        // At clock 45 * matchTime the game moves to gameState 6. Setting 3 and reloading lets the
        // same clock pass without another stop, and 90 * matchTime gives state 7.
        Match.clock = 45 * Assets.matchTime;
        Match.playFrame(g, 0, 0);
        assertEquals(6, Assets.gameState);
        Assets.gameState = 3;
        Match.load();
        Match.messageTime = 0;
        Match.clock = 45 * Assets.matchTime;
        Match.playFrame(g, 0, 0);
        assertEquals("the second half goes on", 3, Assets.gameState);
        Match.clock = 90 * Assets.matchTime;
        Match.playFrame(g, 0, 0);
        assertEquals(7, Assets.gameState);
        assertEquals(Assets.teamState[0][8] + Assets.teamState[1][8], Assets.goals[0] + Assets.goals[1]);
        // Resuming the loop lets the menu for screen 21 come up and take the fire press.
        GameScreen.suspended = false;
        Phone.menu(21);
        Phone.press(Canvas.FIRE);
    }

    @Test
    public void d_threeSubstitutionsAtMost() throws Exception {
        startFriendly();
        Phone.press(-7);
        Phone.menu(22);
        Phone.press(Canvas.DOWN, 3);
        Phone.press(Canvas.FIRE);
        Phone.menu(18);
        int at = 0;
        // Each pair is a slot and the bench slot swapped in. The cursor moves by the difference,
        // so 0 to 9 takes nine DOWN presses and 9 to 11 takes two more.
        int[][] swaps = {{9, 11}, {10, 12}, {8, 13}, {7, 14}};
        for (int[] swap : swaps) {
            for (int slot : swap) {
                Phone.press(slot > at ? Canvas.DOWN : Canvas.UP, Math.abs(slot - at));
                Phone.press(Canvas.FIRE);
                at = slot;
            }
        }
        Phone.press(-7);
        Phone.waitFor(() -> Assets.state == 5, 5000);
        boolean[] on = new boolean[15];
        // Index 36 of each of the eleven players gives a slot. After four requested swaps, 11, 12
        // and 13 must be on, 14 off and 7 still on.
        for (int i = 0; i < 11; i++) on[Assets.playerStats[0][i][36]] = true;
        assertTrue(on[11] && on[12] && on[13]);
        assertTrue("a fourth substitute stays off", !on[14] && on[7]);
    }
}
