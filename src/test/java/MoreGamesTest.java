import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

// football.jad offers puzzle, racing and tennis; tennis has no address
public class MoreGamesTest {
    static void openMoreGames() throws Exception {
        Phone.start("football.jad");
        Phone.press(DOWN, 4);
        Phone.press(FIRE);
        assertEquals(33, TournamentScreen.currentScreen);
    }

    // ProductMenu draws texts centred: a product's name at y 36, the Buy button's label at 84
    static boolean shows(String text, int y, boolean spacing) throws Exception {
        return Phone.shows(text, 64, y, 17, spacing);
    }

    @Test
    public void productsAreBrowsedAndAButtonOpensItsAddress() throws Exception {
        openMoreGames();
        assertTrue(shows("Puzzle Game", 36, false));
        Phone.press(RIGHT);
        assertTrue(shows("Racing Game", 36, false));
        assertTrue(shows("Buy", 84, false));
        Phone.press(DOWN);
        Phone.press(FIRE);
        assertTrue(shows("You are about to", 36, true));
        Phone.press(FIRE);
        assertEquals("http://localhost:8080/buy/racing", ProductMenu.url);
        Phone.waitFor(() -> !Phone.running(), 2000);
    }
}
