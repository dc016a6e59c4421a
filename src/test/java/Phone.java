import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts the MIDlet in MicroEmulator's Headless runner, as the phone would, and presses its keys. */
public class Phone {
    public static void start(String jad) throws Exception {
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--propertiesjad", jad, "--rms", "memory", "--resizableDevice", "128", "160",
                "FIFA2008"})).start();
        waitFor(() -> FIFA2008.gameScreen != null && Assets.state == 1
                && TournamentScreen.lineSpacing != 0 && Assets.loadStep == 0
                && TournamentScreen.redrawCounter == 0, 20000);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    // A game action of Canvas (UP, DOWN, LEFT, RIGHT, FIRE), or -6 / -7 for the soft keys
    public static void press(int key) throws Exception {
        Canvas canvas = FIFA2008.gameScreen;
        int code = key < 0 ? key : canvas.getKeyCode(key);
        FIFA2008.gameScreen.keyPressed(code);
        FIFA2008.gameScreen.keyReleased(code);
        waitFor(() -> Assets.keyState == 0, 2000);
        Thread.sleep(100);
    }

    // Waits until the menus show the screen and take keys
    public static void menu(int screen) throws Exception {
        waitFor(() -> Assets.state == 1 && TournamentScreen.currentScreen == screen
                && Assets.loadStep == 0 && TournamentScreen.redrawCounter == 0, 10000);
    }

    public static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) press(key);
    }

    // Private fields of the game, where nothing public shows them
    public static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    public static Player[] tracks() throws Exception {
        return (Player[]) field(MusicPlayer.class, "players");
    }

    // Once the MIDlet has ended the emulator runs its launcher
    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof FIFA2008;
    }

    public static int[] screen() {
        return ((BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent()
                .getDisplayImage()).getImage()).getRGB(0, 0, 128, 160, null, 0, 128);
    }

    // Whether the screen shows text as the game's font draws it at x, y (anchor, letter spacing);
    // drawn on the event thread, between two frames
    public static boolean shows(String text, int x, int y, int anchor, boolean spacing) throws Exception {
        CompletableFuture<Boolean> shown = new CompletableFuture<>();
        FIFA2008.display.callSerially(() -> {
            Image image = Image.createImage(128, 160);
            Graphics g = image.getGraphics();
            g.setColor(0xff00ff);
            g.fillRect(0, 0, 128, 160);
            int palette = TournamentScreen.imageIndex;
            TournamentScreen.setImageIndex(0);
            TournamentScreen.spacingEnabled = spacing;
            TournamentScreen.drawTextBuffer(g, text.getBytes(), 0, text.length(), x, y, anchor);
            TournamentScreen.spacingEnabled = true;
            TournamentScreen.setImageIndex(palette);
            int[] want = new int[128 * 160], have = screen();
            image.getRGB(want, 0, 128, 0, 0, 128, 160);
            boolean same = true;
            for (int i = 0; i < want.length; i++)
                if ((want[i] & 0xffffff) != 0xff00ff) same &= ((want[i] ^ have[i]) & 0xffffff) == 0;
            shown.complete(same);
        });
        return shown.get(2, TimeUnit.SECONDS);
    }
}
