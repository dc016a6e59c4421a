/*
 * Starts the game from a copy of football.jad without its MG_ lines, then checks that the main
 * menu comes up as screen 1 and that the fifth entry, Exit, ends the MIDlet and clears its game
 * screen.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.Test;

public class ExitTest {
    @Test
    public void withoutProductsNoMoreGamesIsOfferedAndExitEndsTheProgram() throws Exception {
        Path jad = Files.createTempFile("noproducts", ".jad");
        Files.write(jad, Files.readAllLines(Paths.get("football.jad")).stream()
                .filter(line -> !line.startsWith("MG_")).collect(Collectors.toList()));
        Phone.start(jad.toString());
        Files.delete(jad);
        assertEquals("main menu without More games", 1, TournamentScreen.currentScreen);
        Phone.press(DOWN, 4); // Play, Options, Help, About, Exit
        Phone.press(FIRE);
        // running() turns false once the emulator has left FIFA2008 for its launcher, with a
        // two-second limit.
        Phone.waitFor(() -> !Phone.running(), 2000);
        assertNull("quit() went through destroyApp", FIFA2008.gameScreen);
    }
}
