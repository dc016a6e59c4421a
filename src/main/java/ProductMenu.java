/*
 * Drives a product-offer screen whose state lives in static fields shared by every method. init
 * must run first: it reads an implementation type and a comma-separated product list from
 * application properties, and looks up a buy URI and a catalogue URI for each product. paint draws
 * the product page, a fixed menu or an info screen, chosen by screenState; drawing the page
 * records which buttons appeared. keyPressed uses those flags to change the selection and focus,
 * switch screens, or pass the chosen URL to the platform and close the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ProductMenu {

    /**
     * 0 is the product page, 1 the fixed menu and 2 the info screen before a URL is opened.
     */
    public static int screenState = 0;
    public static int selectedIndex = 0;
    /**
     * 0 targets the button drawn at y 60 and 1 the one at y 84; drawActions corrects this value
     * after each page draw.
     */
    public static int focusIndex = 0;
    public static boolean buyEnabled;
    /**
     * Set from the MG_Impl property: 1 for "static", 2 for "wap", 3 for "wapstatic", and 0
     * otherwise or when no products are configured.
     */
    public static int implType = 0;
    public static String[] productIds;

    public static String[] buyUris;
    public static String[] catUris;
    /**
     * Set while drawing the page and read by keyPressed, so key handling reflects the most recent
     * paint.
     */
    public static boolean buyButtonShown;
    public static boolean catButtonShown;
    public static String url;
    public static MIDlet midlet;

    /**
     * Horizontal offset of the page arrows; it swings between -3 and 3 as slideStep flips sign.
     */
    public static int slideOffset = 0;
    public static int slideStep = -1;

    public static void init(MIDlet midlet, boolean buyEnabled) {

        ProductMenu.midlet = midlet;
        ProductMenu.buyEnabled = buyEnabled;

        implType = 0;
        String s;
        if ((s = midlet.getAppProperty("MG_Impl")) != null) {
            s.trim();
            String s1;
            if ((s1 = s.toLowerCase()).compareTo("static") == 0) {
                implType = 1;
            }
            if (s1.compareTo("wapstatic") == 0) {
                implType = 3;
            }
            if (s1.compareTo("wap") == 0) {
                implType = 2;
            }
        }

        String s2;
        // A missing or empty MG_PRODUCTS value resets implType to 0 and leaves productIds unset.
        if ((s2 = midlet.getAppProperty("MG_PRODUCTS")) == null) {
            implType = 0;
            return;
        }
        s2.trim();
        if (s2.compareTo("") == 0) {
            implType = 0;
            return;
        }
        productIds = split(s2, ',');
        buyUris = new String[productIds.length];
        catUris = new String[productIds.length];
        String keyPrefix;
        // Each product id is appended to a property prefix, so product "X" reads MG_BUYURI_X and
        // MG_CATURI_X. Either lookup may be null when the property is absent.
        for (int i = 0; i < productIds.length; i++) {
            //Retrieving corresponding URIs for individual products
            keyPrefix = "MG_BUYURI_";
            buyUris[i] = midlet.getAppProperty(keyPrefix + productIds[i]);

            keyPrefix = "MG_CATURI_";
            catUris[i] = midlet.getAppProperty(keyPrefix + productIds[i]);
        }
    }

    /**
     * Splits on every occurrence of ch and trims each piece; "a, b,,c" gives "a", "b", "" and "c".
     * A trailing separator yields a final empty token.
     */
    private static String[] split(String str, char ch) {
        // The token count is the separator count plus one, so the array is sized exactly before
        // any substring is taken.
        int noTokens = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                noTokens++;
            }
        }

        String strings[] = new String[noTokens];
        int lastInd = -1;
        int stringsInd = 0;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                strings[stringsInd] = str.substring(lastInd + 1, i).trim();
                lastInd = i;
                stringsInd++;
            }
        }
        // The text after the last separator (or the whole string if there is none) becomes the
        // final token.
        strings[stringsInd] = str.substring(lastInd + 1, str.length()).trim();
        return strings;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 128, 128 - 12);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128 - 12);
        g.setColor(0x005588);
        g.fillRect(0, 0, 128, 16);
        TournamentScreen.setImageIndex(2);

        TournamentScreen.drawEntry(g, 128 - 11, 64, 0, 17);

        g.setClip(0, 0, 128, 128 - 12);
        if (screenState == 0) {
            drawPage(g, selectedIndex);
        } else if (screenState == 1) {
            drawMenu(g);
        } else if (screenState == 2) {
            drawInfo(g);
        }

    }

    private static void drawSoftKeys(Graphics g, int leftText, int rightText) {
        TournamentScreen.setImageIndex(0);
        if (leftText != -1) {
            TournamentScreen.drawEntry(g, leftText, 1, 100, 20);
        }
        if (rightText != -1) {
            TournamentScreen.drawEntry(g, rightText, 126, 103, 24);
        }
    }

    private static void drawPage(Graphics g, int index) {
        drawTitle(g, index);
        drawActions(g, index);
        drawSoftKeys(g, 22, 20);
    }

    private static void drawTitle(Graphics g, int index) {
        TournamentScreen.setImageIndex(0);
        TournamentScreen.spacingEnabled = false;
        TournamentScreen.drawEntry(g, 108+index, 64, 17,17);
        // The entry's data begins with a little-endian 16-bit length, and the characters follow
        // from ind+2.
        int ind = TournamentScreen.getEntryValue(102+index, 0);
        // text length is stored as a little-endian 16-bit prefix
        int length = TournamentScreen.screenData[ind + 0] & 0xff | (TournamentScreen.screenData[ind + 1] & 0xff) << 8;
      
        // Titles longer than 30 characters are drawn as the first 23 characters at y 31 and the
        // rest at y 41; a 40-character title is split into 23 and 17.
        if (length<=30){
            TournamentScreen.drawEntry(g,102+index, 64, 36,17);
        }  else {
        // long titles are split over two lines
        TournamentScreen.drawTextBuffer(g, TournamentScreen.screenData,ind+2,23, 64, 31, 17);
        TournamentScreen.drawTextBuffer(g,TournamentScreen.screenData,ind+2+23, length-23, 64, 41, 17);
        }
        TournamentScreen.spacingEnabled = true;
        g.setClip(0, 0, 128, 128 - 12);
        g.setColor(0x005588);

        // Paging arrows appear only with two or more products. Each paint moves them one step:
        // from 0 the offset goes -1, -2, -3, then the step flips and it climbs back to 3.
        if (productIds.length > 1) {
            TournamentScreen.drawArrow(g, 12-slideOffset, 19, 10,-1);
            TournamentScreen.drawArrow(g, 116+slideOffset, 19, 10,1);
            slideOffset = slideOffset+slideStep;
            if (Math.abs(slideOffset)>2){
                slideStep = -slideStep;
            }
        }
    }

    private static void drawActions(Graphics g, int index) {
        buyButtonShown = false;
        catButtonShown = false;


        if (buyEnabled) {
            // The y-60 button is hidden only when implType is 2 and this product has no catalogue
            // URI.
            if (!(implType == 2 && catUris[index] == null)) {
                drawBuyButton(g, 105+index, focusIndex == 0);
            }
            // The y-84 button needs a buy URI for this product and is never shown when implType is
            // 1.
            if (!(implType == 1) && buyUris[index] != null) {
                drawCatButton(g, 101, focusIndex == 1);
            }
        } else if (implType != 2) {
            drawBuyButton(g, 101, true);
        }

        // If focus is unset (-1), it takes the first visible button. Focus is then moved off a
        // hidden button, so with only the y-84 button shown a focus of 0 becomes 1.
        if (focusIndex == -1) {
            if (buyButtonShown) {
                focusIndex = 0;
            } else if (catButtonShown) {
                focusIndex = 1;
            }
        }
        if (!buyButtonShown) {
            if (focusIndex == 0) {
                focusIndex = 1;
            }
        }
        if (!catButtonShown) {
            if (focusIndex == 1) {
                focusIndex = 0;
            }
        }
    }

    private static void drawBuyButton(Graphics g, int textIndex, boolean focus) {
        drawButton(g, textIndex, 10, 60, 128 - 20, 16, focus);
        buyButtonShown = true;
    }

    private static void drawCatButton(Graphics g, int textIndex, boolean focus) {
        drawButton(g, textIndex, 10, 60 + 24, 128 - 20, 16, focus);
        catButtonShown = true;
    }

    private static void drawButton(Graphics g, int textIndex, int x, int y, int w, int h, boolean focus) {
        if (focus) {
            g.setColor(0x005588);
        } else {
            g.setColor(0xffffff);
        }
        g.fillRect(x, y, w, h);
        g.setColor(0x3673a6);
        g.drawRect(x, y, w, h);
        g.setColor(0xaac4ca);
        g.drawLine(x, y + h, x + w, y + h);
        if (focus) {
            TournamentScreen.setImageIndex(2);
        } else {
            TournamentScreen.setImageIndex(0);
        }
        
        TournamentScreen.spacingEnabled = false;
        TournamentScreen.drawEntry(g, textIndex, 64, y, 17);
        TournamentScreen.spacingEnabled = true;
        g.setClip(0, 0, 128, 128 - 12);
    }

    public static void keyPressed(int keyCode) {
        // Next and previous wrap around; with three products, index 2 moves to 0, and index 0
        // moves back to 2.
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -5) {
            selectedIndex++;
            selectedIndex = selectedIndex % productIds.length;
            System.gc();
        }
        if (keyCode == Canvas.KEY_NUM4 || keyCode == -2) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = productIds.length - 1;
            }
            System.gc();
        }
        if (keyCode == Canvas.KEY_NUM2 || keyCode == -1
                || keyCode == Canvas.KEY_NUM8 || keyCode == -6) {
            // Focus toggles between 0 and 1 only when both buttons are visible.
            if (buyButtonShown && catButtonShown) {
                focusIndex++;
                focusIndex = focusIndex % 2;
            }
        }

        if (keyCode == Canvas.KEY_NUM5
                || keyCode == -20
                || keyCode == -21) {
            // On the page, the focused button's action runs only if that button was actually drawn
            // in the last paint. On the info screen the stored URL is opened, and on the menu
            // screen this key does nothing.
            if (screenState == 0) {
                if (focusIndex == 0 && buyButtonShown) {
                    openCatalog();
                }
                if (focusIndex == 1 && catButtonShown) {
                    openBuy();
                }
            } else if (screenState == 2) {
                launchUrl();
            }
        }
        // On the product page this key leaves to the main menu. On the other screens it returns
        // to the page.
        if (keyCode == -22) {
            if (screenState == 0) {
                TournamentScreen.navigateTo(0, 0);
                return;
            }
            screenState = 0;
        }
    }

    private static void openCatalog() {
        // Type 1, or type 3 with no catalogue URI for the product, goes to the fixed menu
        // (screenState 1) instead of the info screen with a URL.
        if (implType == 1 || (implType == 3 && catUris[selectedIndex] == null)) {
            screenState = 1;
            return;
        }
        screenState = 2;
        url = catUris[selectedIndex];
    }

    private static void openBuy() {
        screenState = 2;
        url = buyUris[selectedIndex];
    }

    private static void drawMenu(Graphics g) {
        TournamentScreen.setImageIndex(0);
        for (int i = 0; i < 3; i++) {
            TournamentScreen.drawEntry(g, 114+i, 64, 36+i*15, 17);
        }
        drawSoftKeys(g, -1, 20);
    }

    private static void drawInfo(Graphics g) {
        TournamentScreen.setImageIndex(0);
        for (int i = 0; i < 3; i++) {
            TournamentScreen.drawEntry(g, 111+i, 64, 36 + i*15, 17);
        }
        drawSoftKeys(g, 34, 35);
    }

    /**
     * notifyDestroyed runs only if platformRequest returns normally; any exception is ignored and
     * the MIDlet stays on the info screen.
     */
    private static void launchUrl() {
        try {
            System.out.println("Going to url: " + url);
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }
}
