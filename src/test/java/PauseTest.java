import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    static boolean loopRuns() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(e -> e.getClassName().equals("GameScreen") && e.getMethodName().equals("run"));
    }

    @Test
    public void aPausedMatchGoesOnWhereItWasAndDestroyAppReleasesTheGame() throws Exception {
        Phone.start("football.jad");
        // Play, Friendly; teams, side, squad, formation, style: kick off, with a whistle
        Phone.press(FIRE, 2);
        Phone.press(-6, 2);
        Phone.press(-7);
        Phone.press(-6, 2);
        Phone.waitFor(() -> Assets.state == 5 && Match.clock > 0, 5000);
        // What the emulator does when its window is minimised, then restored
        MIDletAccess phone = MIDletBridge.getMIDletAccess();
        phone.pauseApp();
        Thread.sleep(200);
        int clock = Match.clock;
        int[] screen = Phone.screen();
        Thread.sleep(500);
        assertEquals("the match stands still", clock, Match.clock);
        assertArrayEquals("nothing is drawn", screen, Phone.screen());
        phone.startApp();
        Phone.waitFor(() -> TournamentScreen.currentScreen == 22 && Assets.state == 1, 5000);
        Phone.press(FIRE); // Resume
        Phone.waitFor(() -> Assets.state == 5, 2000);
        assertTrue("the same match", Match.clock >= clock);
        Phone.waitFor(() -> Match.clock > clock, 5000);
        // The MIDlet's own destroyApp (after it the emulator closes the players it knows)
        ((FIFA2008) phone.midlet).destroyApp(true);
        assertNull(FIFA2008.gameScreen);
        for (Player track : Phone.tracks()) assertEquals("tracks closed", Player.CLOSED, track.getState());
        Thread.sleep(200);
        assertFalse("the loop ended", loopRuns());
    }
}
