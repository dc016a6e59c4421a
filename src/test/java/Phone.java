import javax.microedition.lcdui.Canvas;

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

    public static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) press(key);
    }
}
