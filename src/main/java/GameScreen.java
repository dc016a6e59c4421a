import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop. It starts the parts with the MIDlet, then each frame
 * reads the keys and acts on Assets' state: 4 loads the match, 5 the match, 9 the shoot-out,
 * 10 leaves the program, 11 goes back into the running match, any other the menus.
 */
public final class GameScreen extends Canvas implements Runnable, SharedConstants {
    public static boolean pauseRequested;
    public static boolean suspended;
    private static FIFA2008 midlet;
    private static Thread loop;
    private static boolean menusLoaded;
    private static int heldKeys;
    private static int productKey;

    public GameScreen(FIFA2008 host) {
        setFullScreenMode(true);
        midlet = host;
        new Assets(host);
        new MusicPlayer(host);
        Assets.seedRandom();
        MusicPlayer.loadTracks(musicNames, musicNames.length, sfxNames, sfxNames.length);
        ProductMenu.init(host, true);
        new TournamentScreen();
        Assets.setState(1);
    }

    public void resume() {
        suspended = false;
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public static void release() {
        loop = null;
        TournamentScreen.releaseResources();
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (loop == self) {
            long start = System.currentTimeMillis();
            if (!suspended) {
                repaint();
                serviceRepaints();
            }
            long rest = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {}
        }
    }

    protected void paint(Graphics g) {
        int keys = Assets.keyState;
        int product = productKey;
        Assets.keyState = 0;
        Assets.keyPressed = false;
        productKey = 0;
        switch (Assets.state) {
        case 4:
            Match.load();
            Assets.setState(Assets.loadTarget);
            drawLoading(g, Assets.loadStep);
            return;
        case 5:
        case 9:
            if (pauseRequested || (keys & 0x20) != 0) {
                pauseRequested = false;
                openMenus();
                return;
            }
            if (Assets.state == 9) Match.playShootout(g, keys);
            else Match.playFrame(g, keys, heldKeys);
            if (Assets.gameState == 6 || Assets.gameState == 7) openMenus();
            return;
        case 10:
            loop = null;
            midlet.quit();
            return;
        case 11:
            Assets.setState(Assets.loadTarget);
            return;
        }
        pauseRequested = false;
        if (!menusLoaded) {
            if (TournamentScreen.loadMenus(Assets.loadStep)) {
                menusLoaded = true;
                if (Assets.gameState == 6 || Assets.gameState == 7) {
                    TournamentScreen.enterMode();
                } else if (Assets.gameState == 3 || Assets.gameState == 2) {
                    TournamentScreen.navigateTo(Assets.loadTarget == 9 ? 23 : 22, 0);
                }
            }
            drawLoading(g, Assets.loadStep);
            return;
        }
        if (TournamentScreen.currentScreen == 33) {
            if (product != 0) ProductMenu.keyPressed(product);
            keys = 0;
            // ProductMenu draws the top 116 lines of the screen only
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 116, getWidth(), getHeight() - 116);
        }
        TournamentScreen.render(g, keys);
        // The menus draw the top 149 lines of the screen only
        g.setClip(0, 149, getWidth(), getHeight() - 149);
        g.setColor(0);
        g.fillRect(0, 149, getWidth(), getHeight() - 149);
    }

    // Leaves the match for the menus: half or full time, or the pause menu.
    private static void openMenus() {
        menusLoaded = false;
        Assets.setState(1);
    }

    private void drawLoading(Graphics g, int step) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawRect(14, getHeight() / 2 - 4, 100, 8);
        g.fillRect(16, getHeight() / 2 - 2, step * 96 / 8, 4);
    }

    protected void keyPressed(int code) {
        int bit = keyBit(code);
        heldKeys |= bit;
        Assets.keyState |= bit;
        Assets.keyPressed = true;
        productKey = productCode(code, bit);
    }

    protected void keyReleased(int code) {
        heldKeys &= ~keyBit(code);
    }

    protected void hideNotify() {
        heldKeys = 0;
    }

    // Key bits: 1 left, 2 right, 4 up, 8 down, 0x10 fire, 0x20 right soft key, 0x40 left soft key.
    private int keyBit(int code) {
        if (code == -6) return 0x40;
        if (code == -7) return 0x20;
        try {
            switch (getGameAction(code)) {
            case LEFT: return 1;
            case RIGHT: return 2;
            case UP: return 4;
            case DOWN: return 8;
            case FIRE: return 0x10;
            }
        } catch (Exception e) {}
        return 0;
    }

    // The codes of the phone that ProductMenu was written for; digits stay as they are.
    private static int productCode(int code, int bit) {
        if (code >= KEY_NUM0 && code <= KEY_NUM9) return code;
        switch (bit) {
        case 1: return -2;
        case 2: return -5;
        case 4: return -1;
        case 8: return -6;
        case 0x10: return -20;
        case 0x40: return -21;
        case 0x20: return -22;
        }
        return 0;
    }
}
