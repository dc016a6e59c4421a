/*
 * Opens More games and steps LEFT from the first product to Tennis Game, which has no address. It
 * checks that no Buy button shows and that fire gives the menu texts and no URL.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class NoAddressTest {
    @Test
    public void aProductWithNoAddressShowsTheMenuTextsAndNoBuyButton() throws Exception {
        MoreGamesTest.openMoreGames();
        Phone.press(LEFT);
        assertTrue(MoreGamesTest.shows("Tennis Game", 36, false));
        assertFalse(MoreGamesTest.shows("Buy", 84, false));
        Phone.press(FIRE);
        assertTrue(MoreGamesTest.shows("Find more games", 36, true));
        assertNull(ProductMenu.url);
        Phone.press(-7, 2);
        assertEquals(0, TournamentScreen.currentScreen);
        // Unlike a product with an address, nothing here ends the MIDlet.
        assertTrue(Phone.running());
    }
}
