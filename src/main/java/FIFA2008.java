/*
 * MIDlet lifecycle entry that builds one GameScreen when constructed, shows and resumes it on each
 * startApp, flags it paused and suspended on pauseApp, and on destroy releases the screen and all
 * sound players.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FIFA2008 extends MIDlet {
    public static Display display;
    public static GameScreen gameScreen;

    public FIFA2008() {
        System.gc();
        gameScreen = new GameScreen(this);
    }

    public void startApp() {
        display = Display.getDisplay(this);
        if (gameScreen != null) {
            display.setCurrent(gameScreen);
            gameScreen.resume();
        }
    }

    public void pauseApp() {
        if (gameScreen != null) {
            GameScreen.pauseRequested = true;
            GameScreen.suspended = true;
        }
    }

    public final void quit() {
        // Runs the same cleanup as a platform destroy before reporting the MIDlet finished.
        destroyApp(true);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            GameScreen.release();
        }
        MusicPlayer.releaseAll();
        gameScreen = null;
    }
}
