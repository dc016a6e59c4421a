/*
 * Plays a tournament by simulated key presses on one game started once in start, checking the
 * static fields of TournamentScreen. The tests run in name order and share that game, so b plays
 * on from the fixture a leaves open, while a and c each begin a tournament with newTournament.
 * playFixture waits on Assets fields with time limits between steps, and d calls simulateMatch
 * directly by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Renaming a test can change the order, and b depends on the state a leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {
    static final int L = Canvas.LEFT, R = Canvas.RIGHT, U = Canvas.UP, D = Canvas.DOWN;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("football.jad");
    }

    // Play, Tournament, the team, the bracket: the next fixture
    static void newTournament() throws Exception {
        Phone.press(Canvas.FIRE);
        Phone.press(D);
        Phone.press(Canvas.FIRE);
        Phone.menu(11);
        Phone.press(Canvas.FIRE);
        Phone.menu(16);
        Phone.press(-6);
    }

    // From the next fixture through squad, formation and style into the match, then a key
    // sequence of the pause menu decides it
    static void playFixture(int... sequence) throws Exception {
        Phone.menu(8);
        Phone.press(-6);
        Phone.press(-7);
        Phone.press(-6);
        Phone.press(-6);
        // Waits up to 5000 ms for Assets.state to reach 5 before going on.
        Phone.waitFor(() -> Assets.state == 5, 5000);
        Phone.press(-7);
        Phone.menu(22);
        for (int key : sequence) Phone.press(key);
        Phone.press(-7);
        Phone.menu(21);
        Phone.press(Canvas.FIRE);
        // The match is given up to 10000 ms to reach gameState 7.
        Phone.waitFor(() -> Assets.gameState == 7, 10000);
        Phone.menu(21);
        Phone.press(Canvas.FIRE);
    }

    @Test
    public void a_aWonRoundLeadsToTheNextAndIsKeptAfterARestart() throws Exception {
        newTournament();
        int team = TournamentScreen.currentTeam;
        playFixture(L, L, L, L, R, U);
        Phone.menu(8);
        assertTrue(TournamentScreen.homeTeam == team || TournamentScreen.awayTeam == team);
        // The team is one of the two sides, so the sum minus it is the opponent: home 3, away 7,
        // team 7 gives 3.
        int opponent = TournamentScreen.homeTeam + TournamentScreen.awayTeam - team;
        // A new start reads the tournament back and offers to go on with it
        new TournamentScreen();
        Phone.press(-7);
        Phone.menu(16);
        Phone.press(-7);
        Phone.menu(0);
        Phone.press(Canvas.FIRE);
        Phone.press(D);
        Phone.press(Canvas.FIRE);
        Phone.menu(2);
        Phone.press(Canvas.FIRE);
        Phone.menu(8);
        // Both the user's team and the drawn opponent must come through the restart.
        assertEquals(team, TournamentScreen.currentTeam);
        assertEquals(opponent, TournamentScreen.homeTeam + TournamentScreen.awayTeam - team);
    }

    @Test
    public void b_aLostMatchEndsTheTournament() throws Exception {
        playFixture(R, R, R, R, L, D);
        Phone.menu(15);
        Phone.press(-6);
        Phone.menu(0);
    }

    @Test
    public void c_winningTheFinalMakesTheUserChampion() throws Exception {
        newTournament();
        // Rounds are won up to the final, which the user wins
        playFixture(D, D, D, D, U, R, L, L, L, L, R, U);
        Phone.menu(14);
    }

    @Test
    public void d_aSimulatedPairIsWonByTheStrongerSideEitherWay() throws Exception {
        // simulateMatch is private and static, hence setAccessible and the null receiver.
        Method simulate = TournamentScreen.class.getDeclaredMethod("simulateMatch", int.class, int.class);
        simulate.setAccessible(true);
        // In the team data MakeArt writes, team 0 has the highest strengths and team 15 the
        // lowest.
        int strong = 0, weak = 15, strongWins = 0;
        // Each pass plays both orders, 1000 matches in all.
        for (int n = 0; n < 500; n++) {
            if ((Integer) simulate.invoke(null, strong, weak) == strong) strongWins++;
            if ((Integer) simulate.invoke(null, weak, strong) == strong) strongWins++;
        }
        // Over 550 of 1000 for the stronger side, yet below 1000, so the weaker side must win at
        // least once.
        assertTrue("the stronger side wins most: " + strongWins, strongWins > 550);
        assertTrue("the weaker side wins some: " + strongWins, strongWins < 1000);
    }
}
