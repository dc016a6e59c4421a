/*
 * Starts the game from football.jad and checks it opens on screen 0; two presses down and fire
 * lead to screen 28, and key -7 returns to 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadsTheMainMenuAndEntersAndLeavesASubScreen() throws Exception {
        Phone.start("football.jad");
        assertEquals("main menu with More games", 0, TournamentScreen.currentScreen);
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        assertEquals("help topics", 28, TournamentScreen.currentScreen);
        Phone.press(-7);
        assertEquals(0, TournamentScreen.currentScreen);
    }
}
