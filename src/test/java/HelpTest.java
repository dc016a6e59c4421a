/*
 * Drives the Help and About screens and compares the live screen with text drawn by the game's own
 * font at the positions those screens use. A third test draws one letter into an off-screen image.
 * All tests share one emulator started once, so each test that moves through the menus returns to
 * the main menu (screen 0) for whichever runs next.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("football.jad");
    }

    // Screen 29: the title at the top left, the text's lines below it
    static boolean shows(String title, String line, int row) throws Exception {
        return Phone.shows(title, 4, 6, 20, true)
                && Phone.shows(line, 5, 30 + row * ((TournamentScreen.lineSpacing >> 1) + 1), 20, true);
    }

    @Test
    public void aTopicShowsItsTitleAndTextThatScrolls() throws Exception {
        Phone.press(DOWN, 2);
        Phone.press(FIRE);
        Phone.press(DOWN, 2);
        Phone.press(FIRE);
        assertTrue(shows("Tournament", "Pick your team.", 0));
        Phone.press(DOWN);
        assertTrue("the next page", shows("Tournament", "later.", 0));
        Phone.press(UP);
        assertTrue(shows("Tournament", "Pick your team.", 0));
        // Two presses of soft key -7 lead out of the topic and the Help list, back to the main
        // menu.
        Phone.press(-7, 2);
        assertEquals(0, TournamentScreen.currentScreen);
    }

    @Test
    public void aboutShowsTheVersionOfTheJad() throws Exception {
        Phone.press(DOWN, 3);
        Phone.press(FIRE);
        assertTrue(shows("About", "Football", 0));
        assertTrue(shows("About", "Version 1.0.0", 1));
        Phone.press(-7);
        assertEquals(0, TournamentScreen.currentScreen);
    }

    @Test
    public void aLetterOfTheSecondFontShowsLowOnTheScreen() throws Exception {
        CompletableFuture<Boolean> drawn = new CompletableFuture<>();
        FIFA2008.display.callSerially(() -> {
            Image image = Image.createImage(128, 160);
            // Byte 176 is drawn centred at x 64 with its top at y 136 (anchor 17 is HCENTER |
            // TOP), so any non-white pixel in rows 120 to 159, the band read below, shows the
            // letter landed low.
            TournamentScreen.drawBytes(image.getGraphics(), new byte[] {(byte) 176}, 0, 1, 64, 136, 17);
            int[] rgb = new int[128 * 40];
            image.getRGB(rgb, 0, 128, 0, 120, 128, 40);
            boolean any = false;
            for (int pixel : rgb) any |= (pixel & 0xffffff) != 0xffffff;
            drawn.complete(any);
        });
        assertTrue(drawn.get(2, TimeUnit.SECONDS));
    }
}
