/*
 * Checks penalty shoot-outs. One test plays through the menus, pressing fire until gameState 7,
 * and checks the result screen. The others set up a shoot-out directly and drive
 * Match.playShootout on the shared off-screen Graphics g, one value per call. They check the
 * five-kick count, sudden death and saved kicks. Each of those tests starts again with begin,
 * since they share the game's static state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShootoutTest {
    static Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("football.jad");
        g = javax.microedition.lcdui.Image.createImage(128, 160).getGraphics();
    }

    @Test
    public void aShootOutAgainstTheGameEndsOnTheResultScreen() throws Exception {
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals("side", 13, TournamentScreen.currentScreen);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Assets.state == 9, 5000);
        // The user kicks and keeps with fire until the end
        long end = System.currentTimeMillis() + 120000;
        while (Assets.gameState != 7 && System.currentTimeMillis() < end) Phone.press(Canvas.FIRE);
        Phone.menu(26);
        assertTrue(Match.kicks[0] == Match.kicks[1] && Match.kicks[0] >= 5);
        assertEquals(Assets.teamState[0][8], TournamentScreen.scores[0]);
        assertEquals(Assets.teamState[1][8], TournamentScreen.scores[1]);
        assertTrue(Assets.goals[0] != Assets.goals[1]);
        Phone.press(-6);
        assertEquals("main menu", 0, TournamentScreen.currentScreen);
    }

    @Test
    public void eachSideTakesFiveKicks() {
        begin(1);
        for (int i = 0; i < 5; i++) {
            kick(1, 2);
            // With userSide 1, dive 1 against aim 2 scores and dive 1 against aim 1 is saved, so
            // the home side leads 5-0 after five each.
            assertEquals("the away side has a kick to come", 2, Assets.gameState);
            kick(1, 1);
        }
        assertEquals(7, Assets.gameState);
        assertEquals("home", 5, Assets.goals[0]);
        assertEquals("away", 0, Assets.goals[1]);
    }

    @Test
    public void aLevelScoreGoesOnOneKickEachUntilOneSideLeads() {
        begin(0);
        // Dive 1 or 0 against aim 2 both score, so six rounds end 6-6 with state 2. A home goal
        // and then an away save (dive 2, aim 2) end it 7-6.
        for (int i = 0; i < 6; i++) {
            kick(1, 2);
            kick(0, 2);
            assertEquals("level after " + (i + 1) + " each", 2, Assets.gameState);
        }
        kick(1, 2);
        assertEquals(2, Assets.gameState);
        kick(2, 2);
        assertEquals(7, Assets.gameState);
        assertEquals(7, Assets.goals[0]);
        assertEquals(6, Assets.goals[1]);
    }

    @Test
    public void aSavedKickDoesNotCount() {
        begin(0);
        kick(2, 2);
        // A dive matching the aim saves the kick, which still counts as taken in kicks[0] but adds
        // nothing to teamState[0][8] or scores[0].
        assertEquals(1, Match.kicks[0]);
        assertEquals(0, Assets.teamState[0][8]);
        assertEquals(0, TournamentScreen.scores[0]);
        kick(0, 2);
        assertEquals(1, Assets.teamState[1][8]);
        assertEquals(1, TournamentScreen.scores[1]);
    }

    // Two players, kickers who do not miss; side 0 is the user's, home when userSide is 0
    static void begin(int userSide) {
        // The tests assert exact totals in this shared static array, so it is cleared first.
        Arrays.fill(TournamentScreen.scores, 0);
        Assets.setupMatch(3, userSide);
        Assets.controlledSide = 2;
        Assets.gameState = 2;
        Assets.loadTarget = 9;
        Assets.newMatch = true;
        Match.load();
        for (int[][] side : Assets.playerStats) for (int[] p : side) p[34] = 90;
    }

    // The keeper picks a side (1 left, 0 centre, 2 right), the kicker aims and shoots
    static void kick(int dive, int aim) {
        // Each value goes in with 0x10 set: the first call gives the keeper's dive and the second
        // the kicker's aim. Calls with 0 then play the kick out while phase stays 2.
        Match.playShootout(g, dive | 0x10);
        Match.playShootout(g, aim | 0x10);
        while (Match.phase == 2) Match.playShootout(g, 0);
    }
}
