/*
 * Runs the menu front end and a 16-team knockout tournament. Every screen is described by tables
 * in the screenData blob: drawScreen paints a screen, and handleInput turns key bits into
 * scrolling, option cycling and selection moves, routing soft keys and item actions through
 * handleSoftKey, applyKeyEvent and dispatchEvent. navigateTo switches screens and records back
 * links, while dispatchEvent runs entry (event 2) and leave (event 3) handlers that seed and
 * commit selectionValues. render is the per-frame entry point, and it starts a match after drawing
 * and input when one was requested. loadMenus steps 0 to 5 must run in order, because navigation
 * needs the blob, glyph table, buffers and font heights; settings and tournament progress persist
 * in a single 1024-byte record.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state lives in static fields, so any instance shares one menu; the constructor only seeds
 * defaults and loads fonts and the saved record.
 */
public final class TournamentScreen
    implements SharedConstants
{
    public static String title;
    /**
     * mainFont and smallFont are both loaded in the constructor; measureBytes and drawBytes only
     * consult currentFont, which loadMenus resets to mainFont.
     */
    public static BitmapFont mainFont;
    public static BitmapFont smallFont;
    /**
     * Draws and measures the character codes 176-239, 161 and 241; every other code goes through
     * glyphTable and images.
     */
    public static BitmapFont currentFont;
    /**
     * Picks the images entry that supplies glyph pixels in drawBytes; areas, items and selection
     * states switch it before drawing text.
     */
    public static int imageIndex;
    /**
     * Glyph sheets decoded in loadMenus step 1 from one PNG with different palette choices; slots
     * 1 and 2 use the same palette index and slot 4 aliases slot 0.
     */
    public static Image images[];
    /**
     * Bytes 0-255 map a character code to a glyph number, with 255 meaning none; from offset 256
     * each glyph has a 6-byte record: width, height, source x, source y, a byte not read here, and
     * a vertical offset.
     */
    public static byte glyphTable[];
    private static Image background;
    private static Image icons[];
    private static Image arrowImage;
    private static byte arrowData[];
    /**
     * Menu blob of little-endian ints: a count at offset 0, then (key, offset) pairs, each
     * pointing at a table with an int count followed by that many int offsets. Table 0 holds
     * length-prefixed texts, 1 lists of text offsets, 2 screen records, 4 area layouts.
     */
    public static byte screenData[];
    /**
     * Chosen option index per item of the current screen. wrapText writes wrapped line lengths
     * into the same array, with the length in the low 16 bits and 0x10000 marking a line that
     * ended at a newline.
     */
    private static int selectionValues[];
    /**
     * formatInt writes ASCII digits here, zero-terminated; digitTemp holds the unpacked digits,
     * and drawItem also reuses it as a formation buffer.
     */
    private static byte digitBuffer[];
    private static byte digitTemp[];
    private static char charBuffer[];
    /**
     * Scratch bytes for wrapText and drawTextBuffer; its 300 bytes bound how much one call copies.
     */
    private static byte textBuffer[];
    /**
     * Options as they were when screen 5 was entered, restored if that screen is left by a back
     * action.
     */
    private static int settingsBackup[];
    private static Font fonts[];
    /**
     * Indexed by an area's font byte. fontHeights[0] is half of the other two, and all are derived
     * from glyphTable[377] in loadMenus step 4.
     */
    private static int fontHeights[];
    public static int currentScreen;
    /**
     * Horizontal pan of the layout's scrolled area, kept within 0..scrollMax in steps of
     * scrollStep; a scrollMax of 0 disables panning.
     */
    private static int scrollX;
    private static int scrollMax;
    private static int scrollStep;
    private static int backScreen;
    /**
     * First item drawn in the item area; handleInput moves it so the selected item stays inside
     * the area.
     */
    private static int firstVisible;
    private static int selectedIndex;
    /**
     * Rows of the scrolled area skipped from the top; drawBracket also reads it as a vertical
     * shift of 15 pixels per step.
     */
    private static int textScroll;
    /**
     * Nonzero when content exceeds its area, which makes drawScreen draw the arrows in flagBits.
     */
    private static int overflowFlag;
    /**
     * Arrow bits for drawScrollArrows: 1 left, 2 right, 4 up, 8 down.
     */
    private static int flagBits;
    /**
     * Screen that handleSoftKey moves to; leave handlers and applyKeyEvent may rewrite it first.
     */
    private static int nextScreen;
    private static boolean wrapSelection;
    private static boolean hasHeader;
    private static boolean matchRequested;
    /**
     * Set by back actions; navigateTo then keeps the stored back link, and leave handlers restore
     * backups instead of committing.
     */
    private static boolean goingBack;
    private static int itemCount;
    private static int itemTableOffset;
    private static int itemArea;
    private static int itemAreaOffset;
    /**
     * Cumulative y offsets from layoutItems, plus one extra slot at itemCount that holds the total
     * height.
     */
    private static short itemPositions[];
    private static int rowCount;
    private static int rowTableOffset;
    /**
     * First wrapped line shown in the text area; handleInput moves it a whole page at a time.
     */
    private static int subScroll;
    private static int lineCount;
    /**
     * Frames still to repaint: drawScreen draws only while this is above zero and counts it down.
     * navigateTo sets 5 for five full frames, and input sets 1 for a single repaint.
     */
    public static int redrawCounter;
    /**
     * Column start offsets produced by parseTemplate from one of the templates below.
     */
    private static int columnWidths[];
    /**
     * Half its width in the bold font separates the two values of a score row from the centre
     * line.
     */
    private static String measureSample = "xxxx";
    /**
     * Squad table layout: each run of non-'x' characters starts a column, which gives eight
     * columns here; the template's full width minus 128 is the horizontal scroll range.
     */
    private static String bodyTemplate = "xxx8txxxxxxxxxxxxxx88x88x88x88x88x88x88xxxxxxxxxxx";
    private static String footerTemplate = "xxxxxxxxxxxxx88x";
    /**
     * Zero-terminated rows drawn by drawCenteredText; the other three tables hold length-prefixed
     * rows filled in resetMatch.
     */
    public static byte messageTable[][];
    public static byte formationTable[][];
    public static byte teamCodes[][];
    public static byte matchMessages[][];
    /**
     * Team blob: byte 17 is the team count, and 360-byte team records start at 24. Each record has
     * a 16-byte name, five ratings at 22, a 3-byte abbreviation at 27, and 15 player records of 22
     * bytes from 30.
     */
    public static byte teamData[];
    /**
     * Tournament tree: 16 first-round teams at 0, then 8, 4, 2 and 1 winners at 16, 24, 28 and 30;
     * -1 marks a place not yet decided.
     */
    private static byte bracket[];
    /**
     * Current round's teams copied from bracket and paired as (0,1), (2,3) and so on; the first of
     * a pair is home.
     */
    private static byte roundTeams[];
    /**
     * 0 while 16 teams remain, rising by one per round played; it is reset to 0 when the
     * tournament ends either way.
     */
    private static byte round;
    /**
     * The round in which the player's team went out, used to pick the text of item kind 28.
     */
    private static byte lastResult;
    private static byte saveFlags;
    /**
     * Maps a squad slot to a player index within the team record; swaps made in applyKeyEvent
     * reorder it, and it is saved.
     */
    private static byte slotOrder[];
    private static int chosenFormation;
    private static int chosenStyle;
    /**
     * Option index turned into match time as ((matchLength * 2) + 3) * 60 scaled; resetMatch shows
     * the arithmetic.
     */
    private static int matchLength;
    /**
     * Set to 1, 2 or 3 from the mode menu; only mode 2 drives the bracket, rounds and simulated
     * matches.
     */
    public static int mode;
    private static int teamId;
    public static int soundOn;
    public static int vibrationOn;
    public static int aiLevel;
    public static int currentTeam;
    public static int homeTeam;
    public static int awayTeam;
    /**
     * Squad slot chosen as the first half of a swap, or -1 when none is pending.
     */
    private static int dragSlot;
    private static int lockedCount;
    /**
     * Bench slots that have been swapped on screen 18; lockedCount counts them, up to three.
     */
    private static byte lockedSlots[];
    /**
     * Statistics in pairs, with even indices for the player's team and odd for its opponent. 0 and
     * 1 are goals; 10 and 11 are percentages derived from 12 and 13 when screen 21 is entered.
     */
    public static int scores[];
    /**
     * Position code per squad slot; it indexes rowColors and list 6 and is reset to 10 before
     * fillFormation writes it.
     */
    private static byte rowPositions[];
    /**
     * State per player index: 4 and 2 draw a red marker, and 4 also makes the player unselectable;
     * 1 draws yellow, 3 draws an icon.
     */
    public static byte slotStates[];
    private static byte usedFlags[];
    private static Image userImage;
    private static byte userData[];
    private static String teamNames[];
    private static String teamAbbreviations[];
    /**
     * Row background per position code: codes 0-9 share one colour and code 10 has another.
     */
    private static int rowColors[] = {
        15002871, 15002871, 15002871, 15002871, 15002871, 15002871, 15002871, 15002871, 15002871, 15002871, 
        12371153
    };
    /**
     * Three times glyphTable[377]; several methods recompute it just before deriving offsets from
     * it.
     */
    public static int lineSpacing = 0;
    /**
     * Five key-bit sequences, each ended by -1 and matched one step per key on screen 22.
     */
    private static int keySequences[][] = {
        {
            4, 4, 1, 2, 8, 4, -1
        }, {
            4, 4, 4, 4, 8, 4, -1
        }, {
            1, 1, 1, 1, 2, 4, -1
        }, {
            2, 2, 2, 2, 1, 8, -1
        }, {
            8, 8, 8, 8, 4, 2, -1
        }
    };
    private static int sequenceProgress[] = new int[5];
    /**
     * Flipped by the completed sequences: 0 shortens the match, 1 alters side 1's player stats
     * when a match starts, and 2 to 4 act once and clear themselves.
     */
    public static boolean toggled[] = {
        false, false, false, false, false, false
    };
    /**
     * Two bytes per character code from 192: the base character, then an index into the accent
     * glyphs stored at the end of glyphTable.
     */
    public static byte accentMap[];
    /**
     * Adds one pixel after each glyph drawn through glyphTable; drawCenteredText turns it off for
     * tighter text.
     */
    public static boolean spacingEnabled = true;
    /**
     * Raised or lowered by 2 after a lopsided result in enterMode and never left below minSpeed,
     * which aiLevel sets to 0, 10 or 20.
     */
    public static int speedAdjust = 0;
    public static int minSpeed = 0;
    /**
     * Text ids per help topic: helpTitles feed screen 29's title item, and helpTexts are written
     * into that screen's first row.
     */
    private static byte helpTitles[] = {
        51, 52, 53, 54, 55, 56, 57, 58, 59, 60
    };
    private static byte helpTexts[] = {
        41, 42, 43, 44, 45, 46, 47, 48, 49, 50
    };
    private static int helpTopic;

    /**
     * The hard-coded sound and vibration defaults are 1, each overridden by a JAD property whose
     * value is On/ON or Off/OFF; any other value keeps the default.
     */
    public TournamentScreen()
    {
        accentMap = Assets.loadResource("/accents.bin", 122);
        scores = new int[14];
        slotStates = new byte[15];
        lockedSlots = new byte[3];
        messageTable = new byte[22][17];
        formationTable = new byte[9][16];
        teamCodes = new byte[2][4];
        matchMessages = new byte[9][20];
        columnWidths = new int[10];
        bracket = new byte[32];
        roundTeams = new byte[16];
        slotOrder = new byte[16];
        settingsBackup = new int[6];
        usedFlags = new byte[16];
        System.gc();
        soundOn = 1;
        String s;
        if((s = Assets.midlet.getAppProperty("Sound-Default")) != null && (s.equals("On") || s.equals("ON")))
            soundOn = 1;
        else
        if(s != null && (s.equals("Off") || s.equals("OFF")))
            soundOn = 0;
        vibrationOn = 1;
        if((s = Assets.midlet.getAppProperty("VIBRATIONDEFAULT")) != null && (s.equals("On") || s.equals("ON")))
            vibrationOn = 1;
        else
        if(s != null && (s.equals("Off") || s.equals("OFF")))
            vibrationOn = 0;
        aiLevel = 0;
        matchLength = 1;
        for(int i = 0; i < 16; i++)
            slotOrder[i] = (byte)i;

        System.gc();
        // Runs after the property defaults, so saved settings win when a record exists; the sound
        // state is applied only afterwards.
        loadSaveData();
        MusicPlayer.setSoundEnabled((soundOn & 1) == 1);
        mainFont = new BitmapFont();
        mainFont.load(getClass().getResourceAsStream("/mf_ru.fnt"));
        smallFont = new BitmapFont();
        smallFont.load(getClass().getResourceAsStream("/font_ru.fnt"));
        currentFont = mainFont;
    }

    private static void loadTeamData()
    {
        // On a missing resource only teamNames is cleared; a team's name and abbreviation are
        // fixed-size fields read straight from its record.
        teamData = Assets.loadResource("/International", 5784);
        if(teamData != null)
        {
            int teamCount = teamData[17];
            teamNames = new String[teamCount];
            teamAbbreviations = new String[teamCount];
            for(int i = 0; i < teamCount; i++)
            {
                int j = 24 + i * 360;
                teamNames[i] = new String(teamData, j + 0, 16);
                teamAbbreviations[i] = new String(teamData, j + 27, 3);
            }

            System.gc();
        } else
        {
            teamNames = null;
        }
    }

    public static void setImageIndex(int i)
    {
        imageIndex = i;
    }

    /**
     * Performs one loading step per call, chosen by i, and advances Assets.loadStep. Steps 0-5
     * load data, 6 and 7 do nothing, and step 8 resets the counter and returns true; every other
     * call returns false.
     */
    public static boolean loadMenus(int i)
    {
        currentFont = mainFont;
        try
        {
            switch(i)
            {
            default:
                break;

            case 0:
                // Copies field 32 of side 0's eleven players into slotStates, indexed by each
                // player's field 36.
                if(slotStates != null)
                {
                    for(int j = 0; j < 11; j++)
                        slotStates[Assets.playerStats[0][j][36]] = (byte)Assets.playerStats[0][j][32];

                }
                screenData = Assets.loadResource("/menu.bin", 9160);
                loadTeamData();
                System.gc();
                break;

            case 1:
                glyphTable = null;
                images = null;
                System.gc();
                images = new Image[5];
                byte palettes[] = Assets.loadResource("/mfpal.bin", 176);
                byte png[] = Assets.loadResource("/mf.png", 1034);
                // The three palette choices give differently coloured copies of one glyph sheet,
                // picked later through imageIndex.
                images[0] = Assets.imageFromBuffer(png, palettes, 1034, 0);
                images[2] = Assets.imageFromBuffer(png, palettes, 1034, 2);
                images[1] = Assets.imageFromBuffer(png, palettes, 1034, 2);
                images[3] = Assets.imageFromBuffer(png, palettes, 1034, 1);
                images[4] = images[0];
                setImageIndex(0);
                System.gc();
                glyphTable = Assets.loadResource("/mfb", 658);
                break;

            case 2:
                background = Image.createImage("/bg.png");
                arrowImage = Image.createImage("/arrows.png");
                arrowData = Assets.loadResource("/arrows.bin", 16);
                icons = new Image[7];
                icons[0] = null;
                icons[1] = Image.createImage("/sp");
                icons[3] = Image.createImage("/divider.png");
                icons[2] = null;
                icons[4] = null;
                icons[5] = null;
                icons[6] = Image.createImage("/mea.png");
                break;

            case 3:
                itemPositions = new short[150];
                selectionValues = new int[150];
                charBuffer = new char[300];
                textBuffer = new byte[300];
                digitBuffer = new byte[128];
                digitTemp = new byte[16];
                rowPositions = new byte[15];
                break;

            case 4:
                fonts = new Font[3];
                fontHeights = new int[3];
                // Derives all text heights from one glyph value: if glyphTable[377] is 6,
                // lineSpacing is 18 and fontHeights becomes 9, 18, 18.
                lineSpacing = glyphTable[377] * 3;
                fontHeights[0] = lineSpacing >> 1;
                fontHeights[1] = lineSpacing;
                fontHeights[2] = lineSpacing;
                fonts[0] = fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                break;

            case 5:
                // Needs steps 0, 1, 3 and 4 to have run, since navigation reads screenData, glyph
                // sizes, the selection buffers and fontHeights.
                navigateTo(0, 0);
                break;

            case 8:
                Assets.loadStep = 0;
                return true;
            }
        }
        catch(Exception exception) { }
        System.gc();
        Assets.loadStep++;
        return false;
    }

    /**
     * Nulls the menu's large references so the garbage collector can reclaim them; the fonts and
     * images arrays stay allocated with emptied slots, so loadMenus must run again before any menu
     * drawing.
     */
    public static void releaseResources()
    {
        teamData = null;
        screenData = null;
        background = null;
        arrowImage = null;
        Assets.cachedImage = null;
        if(icons != null)
            icons = null;
        itemPositions = null;
        selectionValues = null;
        charBuffer = null;
        textBuffer = null;
        digitBuffer = null;
        digitTemp = null;
        rowPositions = null;
        if(fonts != null)
        {
            fonts[0] = null;
            fonts[1] = null;
            fonts[2] = null;
        }
        fontHeights = null;
        if(images != null)
        {
            images[0] = null;
            images[1] = null;
            images[2] = null;
            images[3] = null;
        }
        glyphTable = null;
        teamNames = null;
        teamAbbreviations = null;
        userImage = null;
        userData = null;
        System.gc();
    }

    /**
     * Copies text j of list i as a length-prefixed row: byte 0 receives the low byte of the length
     * and the text follows from index 1, so the row must hold length + 1 bytes.
     */
    private static void readRecordInto(int i, int j, byte abyte0[])
    {
        int k = getSubEntry(i, j);
        int i1 = (screenData[k + 0] & 0xff) | (screenData[k + 1] & 0xff) << 8;
        System.arraycopy(screenData, k + 2, abyte0, 1, i1);
        abyte0[0] = (byte)i1;
    }

    /**
     * Little-endian, unlike readIntAt, which reads the big-endian save record.
     */
    private static int readInt(int i)
    {
        return (screenData[i] & 0xff) | (screenData[i + 1] & 0xff) << 8 | (screenData[i + 2] & 0xff) << 16 | (screenData[i + 3] & 0xff) << 24;
    }

    /**
     * Linear search of the directory pairs after the count; returns -1 when no table has key i.
     */
    private static int findEntry(int i)
    {
        int j = readInt(0);
        int k = 0;
        int l = 4;
        for(k = 0; k < j; k++)
        {
            if(readInt(l) == i)
                return readInt(l + 4);
            l += 8;
        }

        return -1;
    }

    /**
     * Element i of table j, or -1 when i is at or past that table's count; for example,
     * getEntryValue(5, 2) is the offset of screen 5's record.
     */
    public static int getEntryValue(int i, int j)
    {
        int k = findEntry(j);
        if(i < readInt(k + 0))
            return readInt(k + (i << 2) + 4);
        else
            return -1;
    }

    /**
     * Offset of the text at position j of list i, where list i is element i of table 1; -1 when j
     * is out of range.
     */
    private static int getSubEntry(int i, int j)
    {
        int k = getEntryValue(i, 1);
        if(j < readInt(k + 0))
            return readInt(k + (j << 2) + 4);
        else
            return -1;
    }

    private static int getListSize(int i)
    {
        return readInt(getEntryValue(i, 1) + 0);
    }

    // Returns the text area holding a scrolling text row: area offset in the low 16 bits, row index in the high bits.
    private static int findTextArea(int i)
    {
        int j = -1;
        int l = 0;
        for(int k = 0; k < 4; k++)
        {
            // Walks the rows of the first four areas in order, using the per-area row counts at
            // bytes 6-9 of the screen record, with l as the running row index. When several rows
            // have kind 1, the last one found wins.
            int i1 = screenData[i + 6 + k] & 0xff;
            for(int j1 = 0; j1 < i1; l++)
            {
                if((screenData[rowTableOffset + (l << 2) + 1] & 0xff) == 1)
                    j = getEntryValue(screenData[i + 2] & 0xff, 4) + 8 + k * 18 | l << 16;
                j1++;
            }

        }

        return j;
    }

    /**
     * Switches to screen i, reached from screen j. The old screen's selection is stored in its
     * record, and unless goingBack is set, j is stored as the new screen's back link. Scrolling
     * and selection are reset, the header is parsed, the entry handler runs and items are laid
     * out.
     */
    public static void navigateTo(int i, int j)
    {
        // Screen 0 is replaced by 1 when ProductMenu.implType is 0, and screen 32 by 33, which
        // drawScreen hands to ProductMenu.
        if(i == 0 && ProductMenu.implType == 0)
        {
            navigateTo(1, j);
            return;
        }
        if(i == 32)
        {
            navigateTo(33, j);
            return;
        }
        int k = getEntryValue(j, 2);
        screenData[k + 5] = (byte)selectedIndex;
        k = getEntryValue(i, 2);
        // A back move keeps the target's existing back link, so returning never points a screen at
        // the one just left.
        if(!goingBack)
            screenData[k + 4] = (byte)j;
        backScreen = screenData[k + 4];
        currentScreen = i;
        selectedIndex = 0;
        subScroll = 0;
        firstVisible = 0;
        textScroll = 0;
        scrollX = 0;
        scrollMax = 0;
        scrollStep = 32;
        k = getEntryValue(i, 2);
        // Screen record header: byte 0 row count, 1 item count, 2 layout id, 3 index of the area
        // that holds items, 4 back screen, 5 saved selection, 6-9 rows per area, then two 4-byte
        // soft key records at 10 and 14, and rows from 18.
        rowCount = screenData[k + 0] & 0xff;
        rowTableOffset = k + 18;
        itemCount = screenData[k + 1] & 0xff;
        itemTableOffset = k + 18 + rowCount * 4;
        itemArea = screenData[k + 3] & 0xff;
        // k now points at the first 18-byte area record of the layout; the 4 bytes before it hold
        // flags, the scroll step and the scrolled area index.
        k = getEntryValue(screenData[k + 2] & 0xff, 4) + 8;
        wrapSelection = true;
        hasHeader = true;
        // Layout flag bit 1 turns selection wrap off, and bit 2 removes the highlighted header
        // bars and the item indent.
        if((screenData[k - 4] & 1) != 0)
            wrapSelection = false;
        if((screenData[k - 4] & 2) != 0)
            hasHeader = false;
        itemAreaOffset = k + itemArea * 18;
        redrawCounter = 5;
        // Cleared before the entry handler so that the handler can seed chosen options, as screens
        // 5, 11, 12, 19 and 20 do.
        for(int l = 0; l < 150; l++)
            selectionValues[l] = 0;

        // layoutItems runs after the entry handler because handlers may load team data or rewrite
        // rows, which changes what is measured.
        dispatchEvent(i, 2);
        layoutItems();
        goingBack = false;
    }

    /**
     * Wraps the screen's kind-1 text row, then assigns each item a y offset in itemPositions and
     * sets overflow and up/down arrow bits when either exceeds its area. Each item takes
     * fontHeights+1 in font 0, or half the height plus 3 in other fonts; kind-4 list items not
     * coded 73 or 74 add another half height plus 3. With heights 9, 18, 18 that gives 10, 12 and
     * 24 pixels.
     */
    private static void layoutItems()
    {
        overflowFlag = 0;
        lineCount = 0;
        flagBits = 0;
        int i = 0;
        if((i = findTextArea(getEntryValue(currentScreen, 2))) >= 0)
        {
            int j = i >> 16;
            i &= 0xffff;
            // The area width comes from byte 16 of the area record, and the row's first byte names
            // the text.
            wrapText(getEntryValue(screenData[rowTableOffset + (j << 2) + 0] & 0xff, 0), screenData[i + 16] & 0xff);
            int k = screenData[i + 17] & 0xff;
            // Lines that fit = area height / (font height + 1): a 60-pixel area in font 1 of
            // height 18 fits 3 lines, so a fourth line sets the overflow.
            k /= fontHeights[screenData[i + 13]] + 1;
            if(lineCount > k)
            {
                overflowFlag = 1;
                flagBits |= 0xc;
            }
        }
        int l = 0;
        byte byte0 = screenData[itemAreaOffset + 13];
        for(int i1 = 0; i1 < itemCount; i1++)
        {
            measureEntry(getEntryValue(screenData[itemTableOffset + (i1 << 2) + 0] & 0xff, 0));
            itemPositions[i1] = (short)l;
            if((screenData[itemTableOffset + (i1 << 2) + 1] & 0xff) == 4 && (screenData[itemTableOffset + (i1 << 2) + 3] & 0xff) != 73 && (screenData[itemTableOffset + (i1 << 2) + 3] & 0xff) != 74)
                l += (fontHeights[byte0] >> 1) + 3;
            if(byte0 != 0)
                l += (fontHeights[byte0] >> 1) + 3;
            else
                l += fontHeights[byte0] + 1;
        }

        if(l > (screenData[itemAreaOffset + 17] & 0xff) + 1)
        {
            overflowFlag = 1;
            flagBits |= 0xc;
        }
        itemPositions[itemCount] = (short)l;
    }

    /**
     * Sums advance widths of j bytes from i. Codes 176-239, 161 and 241 are measured by
     * currentFont; others map through accentMap when accented, then through glyphTable, with
     * missing glyphs taking glyph 0's width. Because the first test already claims 192-239, the
     * accent mapping applies only to 240 and 242-252.
     */
    private static int measureBytes(byte abyte0[], int i, int j)
    {
        int k = 0;
        for(int l = 0; l < j; l++)
        {
            int i1 = 0;
            if(((i1 = abyte0[l + i] & 0xff) >= 176 && i1 <= 239 || i1 == 161 || i1 == 241))
            {
                k += currentFont.charWidth((char)i1);
            } else
            {
                if(i1 >= 192 && i1 <= 252 && i1 != 199 && i1 != 231 && i1 != 230 && i1 != 198 && i1 != 161 && i1 != 191 && i1 != 223)
                    i1 = accentMap[i1 - 192 << 1];
                if((i1 = glyphTable[i1] & 0xff) == 255)
                    i1 = 0;
                k += glyphTable[i1 * 6 + 0 + 256];
                if(spacingEnabled)
                    k++;
            }
        }

        return k;
    }

    /**
     * Draws j bytes from i at (k, l), anchored with the Graphics constants in i1. 20 moves down by
     * half the glyph height, 40 right-aligns and moves up by a glyph height, 36 only moves up, 17
     * centres horizontally, and any other value right-aligns.
     */
    public static void drawBytes(Graphics g, byte abyte0[], int i, int j, int k, int l, int i1)
    {
        if(i1 != 20)
        {
            int j1 = measureBytes(abyte0, i, j);
            if(i1 == 40)
            {
                k -= j1;
                l -= glyphTable[377];
            } else
            if(i1 == 36)
                l -= glyphTable[377];
            else
            if(i1 == 17)
                k -= j1 >> 1;
            else
                k -= j1;
        } else
        {
            l += glyphTable[377] >> 1;
        }
        // The table length fixes where the accent glyph records sit, because they are counted back
        // from its end.
        int k1 = glyphTable.length;
        int l1 = 0;
        for(int i2 = 0; i2 < j; i2++)
        {
            int j2 = 0;
            if(((j2 = abyte0[i2 + i] & 0xff) >= 176 && j2 <= 239 || j2 == 161 || j2 == 241))
                k += currentFont.drawChar(g, images[imageIndex], (char) j2, k, 10 + l);
            else
            {
                if(j2 >= 192 && j2 <= 252 && j2 != 199 && j2 != 231 && j2 != 230 && j2 != 198 && j2 != 161 && j2 != 191 && j2 != 223)
                {
                    // accented letter: draw the accent glyph, then the base letter
                    int l3 = (k1 - 256) / 6 - 5 + accentMap[(j2 - 192 << 1) + 1];
                    l3 = l3 * 6 + 256;
                    // Glyphs hang from the line at 10 + l, raised by their vertical offset byte,
                    // so different glyph heights share one baseline.
                    l1 = 10 + l - glyphTable[l3 + 5] + 1;
                    j2 = accentMap[j2 - 192 << 1];
                    // The clip limits drawing to one glyph cell, and the whole sheet is shifted so
                    // that the glyph's source rectangle lands at x k.
                    g.setClip(k, l1, glyphTable[l3 + 0], glyphTable[l3 + 1]);
                    g.drawImage(images[imageIndex], k - (glyphTable[l3 + 2] & 0xff), l1 - (glyphTable[l3 + 3] & 0xff), 20);
                }
                if((j2 = glyphTable[j2] & 0xff) == 255)
                {
                    // A character without a glyph advances by glyph 0's width, with no extra
                    // spacing pixel.
                    k += glyphTable[256] & 0xff;
                } else
                {
                    j2 = j2 * 6 + 256;
                    l1 = 10 + l - glyphTable[j2 + 5] + 1;
                    g.setClip(k, l1, glyphTable[j2 + 0], glyphTable[j2 + 1]);
                    g.drawImage(images[imageIndex], k - (glyphTable[j2 + 2] & 0xff), l1 - (glyphTable[j2 + 3] & 0xff), 20);
                    k += glyphTable[j2 + 0] & 0xff;
                    if(spacingEnabled)
                        k++;
                }
            }
        }

    }

    /**
     * Copies up to j bytes from i into textBuffer, stopping at a zero byte, then draws that many
     * bytes from the source. Reading past the source array is caught, so a short array draws
     * whatever was copied before the exception.
     */
    public static void drawTextBuffer(Graphics g, byte abyte0[], int i, int j, int k, int l, int i1)
    {
        int j1 = 0;
        int l1 = i;
        try
        {
            for(j1 = 0; j1 < j && abyte0[i] != 0; j1++)
            {
                textBuffer[j1] = abyte0[i];
                i++;
            }

        }
        catch(Exception exception) { }
        if(j1 > 0)
            drawBytes(g, abyte0, l1, j1, k, l, i1);
    }

    /**
     * Draws text id i from table 0; drawEntryAt takes the text's offset in screenData instead.
     */
    public static void drawEntry(Graphics g, int i, int j, int k, int l)
    {
        drawEntryAt(g, getEntryValue(i, 0), j, k, l);
    }

    private static void drawEntryAt(Graphics g, int i, int j, int k, int l)
    {
        int j1 = (screenData[i + 0] & 0xff) | (screenData[i + 1] & 0xff) << 8;
        drawTextBuffer(g, screenData, i + 2, j1, j, k, l);
    }

    /**
     * Copies bytes into charBuffer up to j or a zero byte, but returns the width of all j bytes
     * from the start.
     */
    private static int measureTextAt(byte abyte0[], int i, int j)
    {
        int k = j;
        int l = i;
        int k1;
        for(k1 = 0; k1 < j && abyte0[i] != 0; k1++)
        {
            charBuffer[k1] = (char)(abyte0[i] & 0xff);
            i++;
        }

        return measureBytes(abyte0, l, k);
    }

    private static int measureEntry(int i)
    {
        int j = (screenData[i + 0] & 0xff) | (screenData[i + 1] & 0xff) << 8;
        return measureTextAt(screenData, i + 2, j);
    }

    /**
     * Draws a filled triangle from 2-pixel strokes that shrink by 2 per column: k = 7 gives
     * heights 7, 5, 3 and 1, each one row lower. With l = -1 the columns step left, so the tip
     * points left; with 1 it points right.
     */
    public static void drawArrow(Graphics g, int i, int j, int k, int l)
    {
        for(; k > 0; k -= 2)
        {
            g.drawRect(i, j, 1, k);
            i += l;
            j++;
        }

    }

    /**
     * Splits text entry i into lines no wider than j - 2 and records the line lengths in
     * selectionValues and their number in lineCount. Each line length includes its break
     * character. For example, "ab cd" fitting in full gives one entry of 5; if only "ab" fits, the
     * space is the break, giving entries 3 and 2.
     */
    private static void wrapText(int i, int j)
    {
        j -= 2;
        int k = (screenData[i + 0] & 0xff) | (screenData[i + 1] & 0xff) << 8;
        i += 2;
        int l = 0;
        int i1 = -1;
        int line = 0;
        int j1 = 0;
        for(int k1 = 0; k1 < k; k1++)
        {
            char c = (char)(screenData[i + k1] & 0xff);
            // Only a space, a newline or the last character is a break candidate; the text
            // measured is the current line copied into textBuffer before this character.
            if(k1 == k - 1 || c == ' ' || c == '\n')
            {
                int l1 = measureBytes(textBuffer, 0, k1 - l);
                if(k1 == k - 1)
                {
                    if(l1 >= j)
                        j1 = 1;
                } else
                if(l1 < j)
                    i1 = k1;
                else
                    j1 = 1;
            }
            if(c == '\n')
                j1 = 1;
            textBuffer[k1 - l] = (byte)c;
            if(j1 != 0)
            {
                if(i1 == -1)
                {
                    // When no space fit, the line is cut at the last character that keeps it under
                    // the width, splitting a word.
                    for(; measureBytes(textBuffer, 0, (k1 - l) + 1) >= j; k1--);
                    i1 = k1;
                    c = (char)(screenData[i + k1] & 0xff);
                }
                // The 0x10000 mark lets drawScreen drop the newline when drawing while still
                // advancing past it.
                selectionValues[line] = i1 - l + 1;
                if(c == '\n')
                    selectionValues[line] |= 0x10000;
                l = i1 + 1;
                k1 = i1;
                line++;
                i1 = -1;
                j1 = 0;
            }
        }

        // Whatever remains after the last break becomes the final line.
        if(k - l > 0)
        {
            selectionValues[line] = k - l;
            line++;
        }
        lineCount = line;
    }

    /**
     * Repaints the whole 128x149 screen while redrawCounter is positive: background and bands,
     * then every area of the layout with its rows, then the items in the item area, then the
     * arrows and both soft key labels. Area records supply the clip, font, alignment and colours.
     */
    private static void drawScreen(Graphics g)
    {
        if(currentScreen == 33)
        {
            ProductMenu.paint(g);
            return;
        }
        // Nothing is painted once the counter reaches zero, so the previous frame stays on screen
        // until input requests a repaint.
        if(redrawCounter > 0)
        {
            redrawCounter--;
            int j1 = getEntryValue(currentScreen, 2);
            g.setClip(0, 0, 128, 149);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 149);
            // Screens 12 and 13 add a filled panel over the background.
            if(currentScreen != 13 && currentScreen != 12)
            {
                g.drawImage(background, 0, 25, 20);
                g.setColor(16448250);
            } else
            {
                g.drawImage(background, 0, 25, 20);
                int j2 = 8;
                int k2 = 112;
                if(currentScreen == 20 || currentScreen == 19)
                {
                    j2 += 30;
                    k2 -= 60;
                }
                g.setColor(15002871);
                g.fillRect(j2, 35, k2, 93);
            }
            if(currentScreen == 21)
            {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 128, 149);
            }
            g.setColor(15002871);
            g.fillRect(0, 0, 128, 25);
            g.setColor(16448250);
            g.fillRect(0, 134, 128, 15);
            if(icons[6] != null && currentScreen != 17 && currentScreen != 18)
                g.drawImage(icons[6], 104, 0, 0);
            if(currentScreen == 17 || currentScreen == 18)
            {
                g.setColor(0xffffff);
                g.fillRect(0, 12, 128, 123);
            }
            g.setColor(0);
            int k1;
            // Layout header: the area count at +0, flag byte at +4, row scroll step at +5,
            // scrolled area index at +6, then the area records from +8.
            int i3 = readInt(k1 = getEntryValue(screenData[j1 + 2] & 0xff, 4));
            k1 += 8;
            byte byte1 = screenData[k1 - 2];
            int l3 = rowTableOffset;
            for(int j3 = 0; j3 < i3; j3++)
            {
                int align = screenData[k1 + 12] & 0xff;
                int font = screenData[k1 + 13] & 0xff;
                int areaX = screenData[k1 + 14] & 0xff;
                int areaY = screenData[k1 + 15] & 0xff;
                int areaW = screenData[k1 + 16] & 0xff;
                int areaH = screenData[k1 + 17] & 0xff;
                g.setClip(areaX, areaY, areaW, areaH);
                int l2;
                // An area colour below 3 doubles as an image index, so small values pick a glyph
                // sheet instead of only a colour.
                if((l2 = readInt(k1 + 4)) >= 0 && l2 < 3)
                    setImageIndex(l2);
                g.setFont(fonts[font]);
                int x = areaX;
                // Alignment 17 centres x in the area, 24 puts it at the right edge, and anything
                // else adds one pixel of left margin.
                if(align == 17)
                    x += areaW >> 1;
                else
                if(align == 24)
                    x += areaW;
                else
                    x++;
                int y = areaY + 1;
                int l4 = screenData[j1 + 6 + j3] & 0xff;
                // Only the scrolled area pans horizontally.
                if(j3 == byte1)
                    x -= scrollX;
                for(int i4 = 0; i4 < l4; i4++, l3 += 4)
                {
                    if(y + 6 >= areaY + areaH)
                    {
                        overflowFlag = 1;
                        flagBits |= 8;
                    }
                    // Rows of the scrolled area above textScroll are skipped, and screen 21 also
                    // drops rows that would fall past its area.
                    if((currentScreen != 21 || y + 6 < areaY + areaH) && (j3 != byte1 || i4 >= textScroll))
                    {
                        int j4 = screenData[l3 + 1] & 0xff;
                        int i2 = screenData[l3 + 2] & 0xff;
                        int k4 = getEntryValue(screenData[l3 + 0] & 0xff, 0);
                        int l1 = drawItem(g, currentScreen, screenData[l3 + 3] & 0xff, k4, x, y, false);
                        // Row kind 1 is the wrapped text, drawn from subScroll for as many lines
                        // as fit; kind 2 draws icon i2; any other kind is plain text, which also
                        // advances y.
                        if(j4 == 1)
                        {
                            if(l1 == 0)
                            {
                                setImageIndex(4);
                                // Moves the text offset past the lines scrolled off, using the
                                // same lengths wrapText recorded.
                                for(int i5 = 0; i5 < subScroll; i5++)
                                    k4 += selectionValues[i5] & 0xffff;

                                int visible = areaH / (fontHeights[font] + 1);
                                for(int line = subScroll; line < lineCount; line++)
                                {
                                    flagBits |= 0xc;
                                    // The up-arrow bit is dropped on the first page and the
                                    // down-arrow bit at the last line, so the arrows show only
                                    // where more text exists.
                                    if(visible == 0)
                                    {
                                        if(subScroll == 0)
                                            flagBits &= ~4;
                                        break;
                                    }
                                    if(line == lineCount - 1)
                                        flagBits &= ~8;
                                    int j6;
                                    if(((j6 = selectionValues[line]) & 0x10000) != 0)
                                        j6 = (j6 & 0xffff) - 1;
                                    String s;
                                    int l6;
                                    // A "$VERSION$" token is replaced with the MIDlet-Version
                                    // property, and text after the token on that line is not
                                    // drawn.
                                    if((l6 = (s = new String(screenData, k4 + 2, j6)).indexOf("$VERSION$")) >= 0)
                                    {
                                        String s1 = new StringBuffer().append(s.substring(0, l6)).append(Assets.midlet.getAppProperty("MIDlet-Version")).toString();
                                        drawTextBuffer(g, s1.getBytes(), 0, s1.length(), x, y + 1, align);
                                    } else
                                    {
                                        drawTextBuffer(g, screenData, k4 + 2, j6, x, y + 1, align);
                                    }
                                    k4 += selectionValues[line] & 0xffff;
                                    y += fontHeights[font] + 1;
                                    visible--;
                                }

                            }
                        } else
                        if(j4 == 2)
                        {
                            if(l1 == 0)
                                g.drawImage(icons[i2], x, y, align);
                        } else
                        {
                            if(l1 == 0)
                            {
                                // Screens 24, 25 and 3 draw plain rows with the first glyph sheet,
                                // whatever the area colour chose.
                                if(currentScreen == 24 || currentScreen == 25 || currentScreen == 3)
                                    setImageIndex(0);
                                g.setColor(readInt(k1 + 4));
                                drawEntryAt(g, k4, x, y, align);
                            }
                            y += fontHeights[font] + 1;
                        }
                        g.setClip(areaX, areaY, areaW, areaH);
                    }
                }

                if(j3 == itemArea)
                {
                    // With header bars, items are indented 14 pixels to leave room for the
                    // highlight bar at x 12.
                    if(hasHeader)
                        x += 14;
                    int l5 = itemTableOffset + (firstVisible << 2);
                    for(int k5 = firstVisible; k5 < itemCount; k5++, l5 += 4)
                    {
                        int j4 = screenData[l5 + 1] & 0xff;
                        int i1 = screenData[l5 + 0] & 0xff;
                        int i2 = screenData[l5 + 2] & 0xff;
                        if(firstVisible == 0 && k5 == itemCount && j4 != 1)
                        {
                            overflowFlag = 0;
                            flagBits = 0;
                        }
                        int j5;
                        // A list item with its option on a second line reserves a taller slot and
                        // stops drawing when that slot would cross the area bottom.
                        if(j4 == 4 && (screenData[l5 + 3] & 0xff) != 73 && (screenData[l5 + 3] & 0xff) != 74)
                        {
                            j5 = fontHeights[font] + 6;
                            if(y + j5 >= areaY + areaH)
                                break;
                        } else
                        {
                            j5 = (fontHeights[font] >> 1) + 2;
                        }
                        // drawItem returns 1 when it drew the item itself, so the generic label
                        // and option drawing below are skipped.
                        int l1 = drawItem(g, currentScreen, screenData[l5 + 3] & 0xff, i1, x, y, k5 == selectedIndex);
                        int colorOffset;
                        if(hasHeader && l1 == 0)
                        {
                            if(k5 == selectedIndex)
                            {
                                // The divider images frame the selected bar; screens 19 and 20
                                // omit them.
                                if(hasHeader && l1 == 0 && currentScreen != 20 && currentScreen != 19 && redrawCounter <= 5)
                                {
                                    g.setClip(0, 0, 128, 149);
                                    g.drawImage(icons[3], 12, y - 1, 20);
                                    g.drawImage(icons[3], 12, y + j5, 20);
                                }
                                g.setColor(7631988);
                                if(currentScreen == 5)
                                    g.setColor(7631988);
                                g.fillRect(12, y, 104, j5);
                                // Colour offsets 4 and 8 pick the area's normal or selected text
                                // colour record.
                                colorOffset = 8;
                            } else
                            {
                                g.setClip(0, 0, 128, 149);
                                g.setColor(16448250);
                                g.fillRect(12, y, 104, j5);
                                colorOffset = 4;
                            }
                        } else
                        {
                            colorOffset = 4;
                        }
                        if(l1 == 0 && j4 != 9 && j4 != 10)
                        {
                            g.setColor(readInt(k1 + colorOffset));
                            int k6;
                            if((k6 = readInt(k1 + colorOffset)) >= 0 && k6 < 3)
                                setImageIndex(k6);
                            drawEntry(g, i1, x + 1, y - 4, align);
                        }
                        if(l1 == 0 && (j4 == 4 || j4 == 9))
                        {
                            if(j4 == 4)
                                y += (fontHeights[font] >> 1) + 4;
                            g.setColor(readInt(k1 + colorOffset));
                            int option;
                            // The option text is list i2 indexed by this item's chosen value; its
                            // width plus two 'x' widths sets where the arrows sit.
                            int k6 = measureEntry(option = getSubEntry(i2, selectionValues[k5])) + fonts[font].stringWidth("xx");
                            int i7;
                            if((screenData[l5 + 3] & 0xff) != 73 && (screenData[l5 + 3] & 0xff) != 74)
                            {
                                if(align == 17)
                                    i7 = 64;
                                else
                                    i7 = x + k6 / 2;
                            } else
                            {
                                // Items coded 73 and 74 show their option on the same line, 73
                                // pixels to the right, instead of below the label.
                                i7 = x + 73;
                                y -= (fontHeights[font] >> 1) + 2;
                            }
                            drawEntryAt(g, option, i7, y - 3, 17);
                            g.setClip(areaX, areaY, areaW, areaH);
                            g.setGrayScale(255);
                            int l7 = (fontHeights[font] + 1) / 2 - 9;
                            if((screenData[l5 + 3] & 0xff) == 74)
                                g.setClip(areaX, areaY, areaW, areaH + 6);
                            if(k5 == selectedIndex)
                            {
                                // Arrows flank the option only on the selected item.
                                drawArrow(g, i7 - k6 / 2 + 3, y + l7, 7, -1);
                                drawArrow(g, i7 + k6 / 2 - 3, y + l7, 7, 1);
                            }
                            if((screenData[l5 + 3] & 0xff) == 73 || (screenData[l5 + 3] & 0xff) == 74)
                                y -= 2;
                        }
                        g.setClip(areaX, areaY, areaW, areaH);
                        // Plain items advance by half a height plus 3, while self-drawn items
                        // advance by a full height plus 4.
                        if(l1 == 0)
                            y += (fontHeights[font] >> 1) + 3;
                        else
                            y += fontHeights[font] + 4;
                        if(y + 6 >= areaY + areaH)
                            break;
                    }
                }
                k1 += 18;
            }

            g.setClip(0, 0, 128, 149);
            // Screens 17 and 18 always draw their arrows; screens 14 and 15 never do.
            if(overflowFlag != 0 || currentScreen == 17 || currentScreen == 18)
            {
                if(currentScreen != 14 && currentScreen != 15)
                    drawScrollArrows(g, flagBits);
                g.setClip(0, 0, 128, 149);
            }
            g.setColor(0xff, 0xff, 0xff);
            g.setFont(fonts[0]);
            setImageIndex(0);
            for(int j2 = 0; j2 < 2; j2++)
            {
                byte byte0;
                // In mode 3, screen 13 replaces the left soft key label with text 29; a negative
                // label id draws nothing.
                if(j2 == 0 && mode == 3 && currentScreen == 13)
                    byte0 = 29;
                else
                    byte0 = screenData[j1 + 10 + (j2 << 2)];
                lineSpacing = glyphTable[377] * 3;
                int k2 = lineSpacing >> 2;
                // Both labels sit on a line raised by a quarter of lineSpacing plus 3 from the
                // bottom edge, the left one anchored bottom-left at x 1 and the right one
                // bottom-right at x 127.
                k2 += 3;
                if(byte0 >= 0)
                {
                    if(j2 == 0)
                        drawEntry(g, byte0, 1, 149 - k2, 36);
                    else
                        drawEntry(g, byte0, 127, 149 - k2, 40);
                }
            }

        }
    }

    /**
     * Handles a soft key whose record is at j: byte 1 is the action kind, byte 2 the target screen
     * and byte 3 the action code. A negative kind ignores the key, kind 8 defers to the selected
     * item's record, and kind 3 navigates. A press while redrawCounter is above 5 only resets the
     * counter to 1.
     */
    private static void handleSoftKey(int i, int j)
    {
        if(redrawCounter > 5)
        {
            redrawCounter = 1;
            return;
        }
        byte byte0;
        if((byte0 = screenData[j + 1]) >= 0)
        {
            if(byte0 == 8)
            {
                j = itemTableOffset + (selectedIndex << 2);
                byte0 = screenData[j + 1];
            }
            int k = screenData[j + 3] & 0xff;
            if(byte0 == 3)
            {
                // applyKeyEvent and the leave handler run before navigating because both may
                // rewrite nextScreen and goingBack, which navigateTo then relies on.
                nextScreen = screenData[j + 2];
                applyKeyEvent(i, k, 0);
                dispatchEvent(i, 3);
                navigateTo(nextScreen, i);
                return;
            }
            applyKeyEvent(i, k, 0);
            redrawCounter = 1;
        }
    }

    /**
     * Applies one frame of key bits: hidden sequences on screen 22, the per-frame event, soft
     * keys, horizontal panning, text scrolling, option cycling on the selected item, then
     * selection movement. Bits 1 and 2 lower and raise, bits 4 and 8 move up and down, bits 0x10
     * or 0x40 trigger the left soft key and 0x20 the right one.
     */
    private static void handleInput(int i)
    {
        if(currentScreen == 22 && i != 0)
        {
            // key sequences typed on screen 22 toggle hidden options
            for(int j = 0; j < 5; j++)
            {
                // Each sequence tracks its own progress; a key that does not match resets that
                // sequence to its start without testing the key as a first step. Since i is a bit
                // mask, combined key bits never match a step.
                if(i == keySequences[j][sequenceProgress[j]])
                {
                    sequenceProgress[j]++;
                    if(keySequences[j][sequenceProgress[j]] < 0)
                    {
                        MusicPlayer.stopTrack();
                        MusicPlayer.playEffect(1);
                        sequenceProgress[j] = 0;
                        toggled[j] = !toggled[j];
                        // Time 10 ends the match at once. Otherwise the normal time is recomputed:
                        // matchLength 0 gives 2000 and 1 gives 3332, from ((1*2)+3)*60*256/90 =
                        // 853, then *1000 >> 8.
                        if(toggled[0])
                            Assets.matchTime = 10;
                        else
                            Assets.matchTime = ((matchLength << 1) + 3) * 60 * 256 / 90 * 1000 >> 8;
                        if(!toggled[1])
                        {
                            if(toggled[2])
                            {
                                toggled[2] = false;
                                // Hands one side a one-goal lead and ends the match at once; the
                                // score is mirrored into both teams' state entry 8.
                                scores[0] = scores[1] + 1;
                                Assets.teamState[0][8] = scores[0];
                                Assets.teamState[1][8] = scores[1];
                                Assets.matchTime = 10;
                            } else
                            if(toggled[3])
                            {
                                toggled[3] = false;
                                scores[1] = scores[0] + 1;
                                Assets.teamState[0][8] = scores[0];
                                Assets.teamState[1][8] = scores[1];
                                Assets.matchTime = 10;
                            } else
                            if(toggled[4])
                            {
                                toggled[4] = false;
                                // In the tournament, plays rounds with the player's team as the
                                // 1-0 winner until round 3 is reached. The team is swapped into
                                // the home place of its pair first, because decideMatch gives a
                                // 1-0 result to the first team of a pair.
                                if(mode == 2)
                                    while(round < 3)
                                    {
                                        int swapped = 0;
                                        int count = 16 >> round;
                                        for(int n = 0; n < count; n += 2)
                                        {
                                            if(roundTeams[n + 1] == currentTeam)
                                            {
                                                byte byte5 = roundTeams[n];
                                                roundTeams[n] = roundTeams[n + 1];
                                                roundTeams[n + 1] = byte5;
                                                swapped = 1;
                                            }
                                        }

                                        Assets.goals[0] = 1;
                                        Assets.goals[1] = 0;
                                        advanceRound();
                                        if(swapped == 1)
                                        {
                                            // Parses as 16 >> (round - 1), the team count of the
                                            // round just played.
                                            int previous = 16 >> round - 1;
                                            for(int n = 0; n < previous; n += 2)
                                                if(roundTeams[n] == currentTeam)
                                                {
                                                    byte byte6 = roundTeams[n];
                                                    roundTeams[n] = roundTeams[n + 1];
                                                    roundTeams[n + 1] = byte6;
                                                }

                                        }
                                    }
                                Assets.matchTime = 10;
                            }
                        }
                    }
                } else
                {
                    sequenceProgress[j] = 0;
                }
            }

        }
        dispatchEvent(currentScreen, 5);
        int j1 = getEntryValue(currentScreen, 2);
        // The leave action of either soft key may navigate away, which resets the scroll and
        // selection state used below.
        if((i & 0x50) != 0)
            handleSoftKey(currentScreen, j1 + 10);
        if((i & 0x20) != 0)
            handleSoftKey(currentScreen, j1 + 14);
        if(scrollMax > 0)
        {
            // The left and right arrow bits are rebuilt from the pan position each frame.
            flagBits &= ~3;
            if((i & 1) != 0)
            {
                scrollX -= scrollStep;
                if(scrollX < 0)
                    scrollX = 0;
                redrawCounter = 1;
            }
            if((i & 2) != 0)
            {
                scrollX += scrollStep;
                if(scrollX > scrollMax)
                    scrollX = scrollMax;
                redrawCounter = 1;
            }
            if(scrollX > 0)
                flagBits |= 1;
            if(scrollX < scrollMax)
                flagBits |= 2;
        }
        // With at most one item, the up and down keys scroll text instead of moving the selection.
        if(itemCount <= 1)
        {
            int k;
            if((k = findTextArea(j1)) >= 0)
            {
                int j2 = k & 0xffff;
                // Wrapped text pages by whole screens: 30 lines in an area holding 5 lines moves
                // subScroll by 5, and it stops once fewer than a page remain below.
                int l5 = (screenData[j2 + 17] & 0xff) / (fontHeights[screenData[j2 + 13]] + 1);
                if((i & 4) != 0 && subScroll > 0)
                {
                    subScroll -= l5;
                    redrawCounter = 1;
                }
                if((i & 8) != 0 && subScroll < lineCount - l5)
                {
                    subScroll += l5;
                    redrawCounter = 1;
                }
            } else
            {
                int limit = 0;
                int k5;
                // Without a wrapped text row, up and down step textScroll by the layout's scroll
                // step, limited to the scrolled area's row count minus the rows that fit in it.
                int groups = readInt(k5 = getEntryValue(screenData[j1 + 2] & 0xff, 4));
                k5 += 8;
                byte byte4 = screenData[k5 - 3];
                byte byte2 = screenData[k5 - 2];
                for(int j6 = 0; j6 < groups; j6++)
                {
                    int k6 = screenData[k5 + 13] & 0xff;
                    int k7 = screenData[k5 + 17] & 0xff;
                    int l7 = screenData[j1 + 6 + j6] & 0xff;
                    if(j6 == byte2)
                    {
                        if((limit = l7 - k7 / (fontHeights[k6] + 1)) < 0)
                            limit = 0;
                        flagBits |= 0xc;
                    }
                    k5 += 18;
                }

                if((i & 4) != 0)
                {
                    textScroll -= byte4;
                    redrawCounter = 1;
                }
                if((i & 8) != 0)
                {
                    textScroll += byte4;
                    redrawCounter = 1;
                }
                if(textScroll <= 0)
                {
                    textScroll = 0;
                    flagBits &= ~4;
                }
                if(textScroll >= limit)
                {
                    textScroll = limit;
                    flagBits &= ~8;
                }
            }
        }
        int l = itemTableOffset + (selectedIndex << 2);
        // Kinds 4 and 9 cycle their value through the list size with wrap: bit 1 at 0 goes to the
        // last option, and bit 2 at the end goes back to 0. applyKeyEvent then sees direction 1 or
        // 4.
        if((screenData[l + 1] & 0xff) == 4 || (screenData[l + 1] & 0xff) == 9)
        {
            int l1 = getListSize(screenData[l + 2] & 0xff);
            int l2 = screenData[l + 3] & 0xff;
            if((i & 1) != 0)
            {
                selectionValues[selectedIndex]--;
                if(selectionValues[selectedIndex] < 0)
                    selectionValues[selectedIndex] = l1 - 1;
                applyKeyEvent(currentScreen, l2, 1);
                redrawCounter = 1;
            }
            if((i & 2) != 0)
            {
                selectionValues[selectedIndex]++;
                if(selectionValues[selectedIndex] >= l1)
                    selectionValues[selectedIndex] = 0;
                applyKeyEvent(currentScreen, l2, 4);
                redrawCounter = 1;
            }
        }
        l = itemTableOffset + (selectedIndex << 2);
        // Kind 3 items receive the direction without a stored value.
        if((screenData[l + 1] & 0xff) == 3)
        {
            int i3 = screenData[l + 3] & 0xff;
            if((i & 1) != 0)
            {
                applyKeyEvent(currentScreen, i3, 1);
                redrawCounter = 1;
            }
            if((i & 2) != 0)
            {
                applyKeyEvent(currentScreen, i3, 4);
                redrawCounter = 1;
            }
        }
        if(itemCount > 1)
        {
            int k3;
            int j3;
            // k3 is where the selection lands when going above the first item and j3 where it
            // lands past the last; with wrap they are the opposite ends, and without wrap they pin
            // to the same end.
            if(wrapSelection)
            {
                // Screens 17 and 18 keep their last two items out of the selectable range.
                if(currentScreen != 17 && currentScreen != 18)
                    k3 = itemCount - 1;
                else
                    k3 = itemCount - 3;
                j3 = 0;
            } else
            {
                k3 = 0;
                if(currentScreen != 17 && currentScreen != 18)
                    j3 = itemCount - 1;
                else
                    j3 = itemCount - 3;
            }
            if((i & 0xc) != 0)
            {
                if((i & 4) != 0)
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = k3;
                } else
                {
                    selectedIndex++;
                    if(currentScreen != 17 && currentScreen != 18)
                    {
                        if(selectedIndex > itemCount - 1)
                            selectedIndex = j3;
                    } else
                    if(selectedIndex > itemCount - 3)
                    {
                        selectedIndex = j3;
                    }
                }
                if(selectedIndex < firstVisible)
                    firstVisible = selectedIndex;
                if(currentScreen != 17 && currentScreen != 18)
                {
                    // Scrolls until the selected item's bottom fits. With 12-pixel items in an
                    // area 60 high, selecting item 5 gives a bottom of 72; 72 > 61 moves
                    // firstVisible to 1, and 72 - 12 = 60 stops.
                    while(itemPositions[selectedIndex + 1] - itemPositions[firstVisible] > (screenData[itemAreaOffset + 17] & 0xff) + 1)
                        firstVisible++;
                } else
                {
                    while(itemPositions[selectedIndex + 3] - itemPositions[firstVisible] > (screenData[itemAreaOffset + 17] & 0xff) + 1)
                        firstVisible++;
                }
                redrawCounter = 1;
            }
        }
    }

    /**
     * Draws before handling input, so a key's effect is visible on the following frame.
     */
    public static void render(Graphics g, int i)
    {
        drawScreen(g);
        handleInput(i);
        // The match starts only after input is handled, and the key state is cleared so the same
        // press is not read again by the match.
        if(matchRequested)
        {
            resetMatch(true);
            Assets.keyState = 0;
            Assets.keyPressed = false;
        }
    }

    /**
     * Writes i into digitBuffer from j as k digits and returns the index of the zero terminator.
     * Leading zeros are dropped unless flag1 is set, except the last digit; flag adds a space.
     * Only the low k digits are kept: formatInt(42, 0, 3, false, false) writes "42" and returns 2,
     * and 1042 would also give "42".
     */
    private static int formatInt(int i, int j, int k, boolean flag, boolean flag1)
    {
        if(i < 0)
        {
            digitBuffer[j++] = '-';
            i = -i;
        }
        for(int l = 0; l < k; l++)
        {
            digitTemp[k - 1 - l] = (byte)(i % 10);
            i /= 10;
        }

        for(int i1 = 0; i1 < k; i1++)
            if(flag1 || digitTemp[i1] > 0 || i1 == k - 1)
            {
                digitBuffer[j++] = (byte)(digitTemp[i1] + '0');
                flag1 = true;
            }

        if(flag)
            digitBuffer[j++] = ' ';
        digitBuffer[j] = 0;
        return j;
    }

    /**
     * Returns to the menus after a match: mode 1 to screen 21, mode 2 to 21 with back screen 8 or
     * to 16 once round reaches 5, and mode 3 to 26. The difficulty offset is then adjusted and
     * everything is saved.
     */
    public static void enterMode()
    {
        goingBack = false;
        switch(mode)
        {
        case 1:
            navigateTo(21, 0);
            break;

        case 2:
            if(round >= 5)
                navigateTo(16, 0);
            else
                navigateTo(21, 8);
            break;

        case 3:
            navigateTo(26, 0);
            break;
        }
        // goals are home, away: the difference is taken from the user's side
        int i = Assets.goals[0] - Assets.goals[1];
        if(homeTeam != currentTeam)
            i = -i;
        // Only margins above 5 count: 7-1 from the player's side raises speedAdjust by 2.
        if(i > 5)
            speedAdjust += 2;
        else
        if(i < -5)
            speedAdjust -= 2;
        if(speedAdjust < minSpeed)
            speedAdjust = minSpeed;
        saveData();
    }

    /**
     * Big-endian, matching writeIntAt for the save record.
     */
    private static int readIntAt(byte abyte0[], int i)
    {
        return (abyte0[i + 0] & 0xff) << 24 | (abyte0[i + 1] & 0xff) << 16 | (abyte0[i + 2] & 0xff) << 8 | abyte0[i + 3] << 0 & 0xff;
    }

    private static void writeIntAt(byte abyte0[], int i, int j)
    {
        abyte0[i + 0] = (byte)(j >> 24 & 0xff);
        abyte0[i + 1] = (byte)(j >> 16 & 0xff);
        abyte0[i + 2] = (byte)(j >> 8 & 0xff);
        abyte0[i + 3] = (byte)(j >> 0 & 0xff);
    }

    /**
     * Prepares a match between the player's team (i) and the opponent (j); side is 1 when the
     * player is away. With flag set it also clears statistics and hidden options, sets the match
     * time, builds the team codes and message tables, and moves Assets into its loading state.
     * Both teams are then loaded through slotOrder.
     */
    private static void resetMatch(boolean flag)
    {
        int side;
        int i;
        int j;
        if(homeTeam != currentTeam)
        {
            side = 1;
            i = awayTeam;
            j = homeTeam;
        } else
        {
            side = 0;
            i = homeTeam;
            j = awayTeam;
        }
        if(flag)
        {
            for(int l = 0; l < 6; l++)
                toggled[l] = false;

            for(int l = 0; l < 14; l++)
                scores[l] = 0;

            for(int l = 0; l < 3; l++)
                lockedSlots[l] = -1;

            for(int l = 0; l < 15; l++)
                slotStates[l] = 0;

            lockedCount = 0;
            Assets.newMatch = true;
            // matchLength 2 gives ((2*2)+3)*60*256/90 = 1194, then *1000 >> 8 = 4664.
            Assets.matchTime = ((matchLength << 1) + 3) * 60 * 256 / 90 * 1000 >> 8;
            Assets.setupMatch(mode, side);
            // Team codes use the same length-prefixed row form as readRecordInto: 3 at index 0,
            // then the 3-letter abbreviation.
            System.arraycopy(teamAbbreviations[i].getBytes(), 0, teamCodes[0], 1, 3);
            System.arraycopy(teamAbbreviations[j].getBytes(), 0, teamCodes[1], 1, 3);
            teamCodes[0][0] = teamCodes[1][0] = 3;
            for(int l = 0; l < 9; l++)
                readRecordInto(3, l, matchMessages[l]);

            for(int l = 0; l < 9; l++)
                readRecordInto(4, l, formationTable[l]);

            if(mode == 3)
            {
                Assets.gameState = 2;
                // Mode 3 sets a different game state and load target from the other modes before
                // the state switch.
                Assets.loadTarget = 9;
                Assets.setState(4);
            } else
            {
                Assets.loadTarget = 5;
                Assets.setState(4);
            }
        }
        Assets.loadTeam(teamData, i, slotOrder, 0, true);
        Assets.loadTeam(teamData, j, slotOrder, 1, true);
        // Clears the low byte of field 34 of all eleven side-1 players and sets it to 1, once per
        // match start.
        if(toggled[1])
        {
            toggled[1] = false;
            for(int l = 0; l < 11; l++)
            {
                Assets.playerStats[1][l][34] &= ~0xff;
                Assets.playerStats[1][l][34] |= 1;
            }

        }
        matchRequested = false;
    }

    /**
     * Screen event handler: j = 2 runs when screen i is entered, 3 when it is left through a
     * kind-3 soft key action, and 5 once per input frame, which does nothing.
     */
    private static void dispatchEvent(int i, int j)
    {
        switch(j)
        {
        default:
            break;

        case 2:
            int k;
            switch(i)
            {
            default:
                break;

            case 5:
                // Both the live values and the backups are seeded, so a back action can undo
                // changes made while on the screen.
                settingsBackup[0] = selectionValues[0] = soundOn;
                settingsBackup[1] = selectionValues[1] = vibrationOn;
                settingsBackup[2] = selectionValues[2] = aiLevel;
                settingsBackup[3] = selectionValues[3] = matchLength;
                break;

            case 8:
                // pairs the teams of the next fixture before it is shown
                dispatchEvent(8, 3);
                break;

            case 12:
                // Falls through to case 11, so screen 12 also starts with option 0 at 4 after
                // setting option 1 to 6.
                selectionValues[1] = 6;

            case 11:
                loadTeamData();
                selectionValues[0] = 4;
                break;

            case 13:
                try
                {
                    userImage = Image.createImage("/user.png");
                    userData = Assets.loadResource("/user.bin", 12);
                }
                catch(Exception exception) { }
                break;

            case 16:
                k = 0;
                // In the tournament the bracket view gets 38 rows and four 120-pixel pans; the row
                // count is written into the record's area 0 count and the last row gets code 42,
                // which draws the bracket.
                if(mode == 2)
                {
                    k = 38;
                    scrollStep = 120;
                    scrollMax = scrollStep * 4;
                }
                if(scrollMax < 0)
                    scrollMax = 0;
                else
                    flagBits |= 2;
                flagBits &= ~5;
                int k1 = getEntryValue(currentScreen, 2);
                screenData[k1 + 6] = (byte)(k & 0xff);
                int l1 = rowTableOffset;
                for(int l = 0; l < k; l++)
                {
                    screenData[l1 + 3] = 0;
                    l1 += 4;
                }

                screenData[l1 - 4 + 3] = 42;
                break;

            case 17:
            case 18:
                for(int l = 0; l < 15; l++)
                    rowPositions[l] = 10;

                Assets.fillFormation(chosenFormation, rowPositions);
                dragSlot = -1;
                // The squad table pans by the template's width beyond the screen; the column
                // offsets come from the same template.
                scrollMax = fonts[0].stringWidth(bodyTemplate) - 128;
                if(scrollMax < 0)
                    scrollMax = 0;
                parseTemplate(bodyTemplate);
                break;

            case 19:
                selectionValues[0] = chosenFormation;
                break;

            case 20:
                selectionValues[0] = chosenStyle;
                break;

            case 21:
                // 30 and 20 give 60 and 40 percent; with no data the previous percentages stay.
                if((k = scores[12] + scores[13]) > 0)
                {
                    scores[10] = scores[12] * 100 / k;
                    scores[11] = 100 - scores[10];
                }
                break;

            case 22:
            case 23:
                selectionValues[1] = soundOn;
                selectionValues[2] = vibrationOn;
                break;

            case 27:
            case 26:
                parseTemplate(footerTemplate);
                break;
            }
            break;

        case 3:
            switch(i)
            {
            default:
                break;

            case 2:
                if(mode == 2)
                {
                    currentTeam = teamId;
                    try
                    {
                        loadTeamData();
                        speedAdjust = 0;
                    }
                    catch(Exception exception1) { }
                }
                break;

            case 4:
                // Menu order maps item 0, 1, 2 to modes 1, 2, 3; a tournament already in progress
                // skips to screen 2 with back screen 4.
                mode = selectedIndex + 1;
                if(mode == 2 && round > 0 && !goingBack)
                {
                    goingBack = false;
                    nextScreen = 2;
                    backScreen = 4;
                }
                break;

            case 5:
                // Leaving by back restores the backups; otherwise the options are committed,
                // minSpeed follows the AI level and the record is saved.
                if(goingBack)
                {
                    soundOn = settingsBackup[0];
                    vibrationOn = settingsBackup[1];
                    aiLevel = settingsBackup[2];
                    matchLength = settingsBackup[3];
                } else
                {
                    soundOn = selectionValues[0];
                    vibrationOn = selectionValues[1];
                    aiLevel = selectionValues[2];
                    matchLength = selectionValues[3];
                    minSpeed = aiLevel == 0 ? 0 : aiLevel != 1 ? 20 : 10;
                    saveData();
                }
                MusicPlayer.setSoundEnabled((soundOn & 1) == 1);
                break;

            case 8:
                // Coming from screens 2 or 3, a back move sends the flow to screen 4; otherwise
                // the current round's teams are refreshed from bracket.
                if(backScreen == 2 || backScreen == 3)
                    if(goingBack)
                    {
                        nextScreen = 4;
                        goingBack = true;
                    } else
                    {
                        copyRoundTeams();
                    }
                if(mode == 2)
                {
                    int again = 1;
                    while(again != 0)
                    {
                        again = 0;
                        // Finds the player's pair in roundTeams: the even index is home and the
                        // odd one away.
                        for(int l = 0; l < 16; l += 2)
                        {
                            if(currentTeam == roundTeams[l])
                            {
                                homeTeam = currentTeam;
                                awayTeam = roundTeams[l + 1];
                                break;
                            }
                            if(currentTeam == roundTeams[l + 1])
                            {
                                awayTeam = currentTeam;
                                homeTeam = roundTeams[l];
                                break;
                            }
                        }

                    }

                }
                break;

            case 11:
                // A new team choice resets the squad order; in the tournament it also becomes the
                // player's team and a new bracket is drawn.
                if(!goingBack)
                {
                    loadTeamData();
                    for(int l = 0; l < 15; l++)
                    {
                        slotOrder[l] = (byte)l;
                    }

                    if(mode == 2)
                    {
                        currentTeam = teamId = selectionValues[0];
                        initBracket();
                    }
                    if(mode == 1 || mode == 3)
                    {
                        homeTeam = selectionValues[0];
                        awayTeam = selectionValues[1];
                    }
                } else
                if(backScreen == 2 || backScreen == 3)
                    nextScreen = 4;
                break;

            case 12:
                homeTeam = selectionValues[0];
                awayTeam = selectionValues[1];
                loadTeamData();
                for(int l = 0; l < 15; l++)
                    slotOrder[l] = (byte)l;

                break;

            case 13:
                userData = null;
                userImage = null;
                // Option 0 means the home team is the player's, any other value the away team; in
                // mode 3 value 2 also sets controlledSide to 2.
                currentTeam = selectionValues[0] != 0 ? awayTeam : homeTeam;
                if(mode == 3)
                    if(selectionValues[0] == 2)
                        Assets.controlledSide = 2;
                    else
                        Assets.controlledSide = 1;
                break;

            case 16:
                goingBack = true;
                break;

            case 19:
                chosenFormation = selectionValues[0];
                break;

            case 20:
                chosenStyle = selectionValues[0];
                break;

            case 21:
                // Game state 6 replays with the same teams through resetMatch(false); game state 7
                // advances the tournament and saves.
                if(Assets.gameState == 6)
                {
                    resetMatch(false);
                    Assets.gameState = 3;
                    Assets.setState(4);
                } else
                if(Assets.gameState == 7)
                {
                    if(mode == 2)
                        advanceRound();
                    saveData();
                }
                break;

            case 22:
            case 23:
                soundOn = selectionValues[1];
                vibrationOn = selectionValues[2];
                break;
            }
            break;

        case 5:
            break;
        }
    }

    /**
     * Applies item or soft key action j on screen i. Direction k 0 is activation, 1 the lowering
     * key and 4 the raising key; both 1 and 4 run the shared value-change block before their own
     * cases.
     */
    private static void applyKeyEvent(int i, int j, int k)
    {
        if(k == 0)
        {
            // Code 1 opens help topic 0, and codes 110-118 open topics 1-9; both write the topic's
            // text id into screen 29's first row.
            if(j == 1)
            {
                int l = getEntryValue(29, 2);
                screenData[l + 18 + 0] = helpTexts[0];
                helpTopic = 0;
            }
            if(j >= 110 && j <= 118)
            {
                helpTopic = (j - 110) + 1;
                backScreen = 28;
                int l = getEntryValue(29, 2);
                screenData[l + 18 + 0] = helpTexts[helpTopic];
            }
            if(j == 5)
                round = 0;
            // Codes 45-59 are squad slots 0-14, with slots 0-10 on the pitch and 11-14 on the
            // bench. A first press picks a slot and pressing it again cancels. A second press
            // swaps the two player indices in slotOrder if at least one slot is on the pitch, with
            // limits on locked bench slots.
            if(j >= 45 && j <= 59)
            {
                int slot = j - 45;
                if(slotStates[slotOrder[slot]] != 4)
                {
                    if(dragSlot == slot)
                    {
                        dragSlot = -1;
                    } else
                    if(dragSlot == -1)
                    {
                        // A bench slot can be picked first only while fewer than two bench slots
                        // are locked, and a locked slot never can.
                        if(lockedSlots[0] != slot && lockedSlots[1] != slot && lockedSlots[2] != slot && (slot < 11 || lockedCount < 2))
                            dragSlot = slot;
                    } else
                    if(slot < 11 || dragSlot < 11)
                    {
                        int l = -1;
                        if(slot > 10)
                            l = slot;
                        if(dragSlot > 10)
                            l = dragSlot;
                        if((lockedSlots[0] != l && lockedSlots[1] != l && lockedSlots[2] != l || l == -1) && (l <= 10 || lockedCount <= 2))
                        {
                            // On screen 18 each bench slot taking part in a swap is locked, so at
                            // most three swaps involve the bench.
                            if(i == 18 && l >= 0)
                            {
                                lockedSlots[lockedCount] = (byte)l;
                                lockedCount++;
                            }
                            byte byte0 = slotOrder[slot];
                            slotOrder[slot] = slotOrder[dragSlot];
                            slotOrder[dragSlot] = byte0;
                            dragSlot = -1;
                        }
                    }
                }
            }
            // Activating anything but code 12 on screen 13 in mode 3 starts the match; render acts
            // on the request after drawing.
            if(mode == 3 && j != 12 && i == 13)
                matchRequested = true;
            if(j == 6)
            {
                goingBack = true;
            } else
            if(j == 14)
            {
                matchRequested = true;
            } else
            if(j == 11)
            {
                Assets.setState(10);
            } else
            if(j == 120)
            {
                Assets.setState(11);
            } else
            if(j == 72)
            {
                // Code 72 restarts with the same teams without clearing statistics, then saves.
                resetMatch(false);
                Assets.gameState = 3;
                Assets.setState(4);
                saveData();
            } else
            if(j == 12)
            {
                goingBack = true;
                nextScreen = backScreen;
            } else
            if(j == 75)
            {
                // Code 75 clears all player states, ends the match through Assets.finishMatch,
                // sends the flow to screen 0 and saves.
                for(int l = 0; l < 15; l++)
                    slotStates[l] = 0;

                Assets.gameState = 7;
                Assets.finishMatch(true);
                nextScreen = 0;
                saveData();
            }
        }
        if(k == 1 || k == 4)
        {
            if(j == 60 || j == 62)
                if(j == 60)
                    chosenFormation = selectionValues[0];
                else
                    chosenStyle = selectionValues[0];
            if(j == 7)
            {
                // Sound and vibration items give immediate feedback: a tune, an effect or a 300
                // vibration when switched on.
                MusicPlayer.setSoundEnabled(selectionValues[0] == 1);
                if(selectionValues[0] == 1)
                    MusicPlayer.playMusic(0);
            }
            if(j == 73)
            {
                MusicPlayer.setSoundEnabled(selectionValues[1] == 1);
                if(selectionValues[1] == 1)
                    MusicPlayer.playEffect(0);
            }
            if(j == 8)
            {
                vibrationOn = selectionValues[1];
                if(selectionValues[1] == 1)
                    Assets.vibrate(300);
            }
            if(j == 74)
            {
                vibrationOn = selectionValues[2];
                if(selectionValues[2] == 1)
                    Assets.vibrate(300);
            }
        }
        if(k == 1)
        {
            // Team pickers cycle 0..15 with wrap; in modes 1 and 3 they skip the team chosen on
            // the other side, so both sides differ.
            if(j == 19)
                do
                    if(--selectionValues[0] < 0)
                        selectionValues[0] = 15;
                while(selectionValues[0] == selectionValues[1] && (mode == 1 || mode == 3));
            if(j == 20)
                do
                    if(--selectionValues[1] < 0)
                        selectionValues[1] = 15;
                while(selectionValues[0] == selectionValues[1] && (mode == 1 || mode == 3));
            // Code 21 cycles its option with wrap through 0..1, or 0..2 in mode 3.
            if(j == 21 && --selectionValues[0] < 0)
            {
                if(mode == 3)
                    selectionValues[0] = 2;
                else
                    selectionValues[0] = 1;
            }
        }
        if(k == 4)
        {
            if(j == 19)
                do
                    if(++selectionValues[0] >= 16)
                        selectionValues[0] = 0;
                while(selectionValues[0] == selectionValues[1] && (mode == 1 || mode == 3));
            if(j == 20)
                do
                    if(++selectionValues[1] >= 16)
                        selectionValues[1] = 0;
                while(selectionValues[0] == selectionValues[1] && (mode == 1 || mode == 3));
            if(j == 21)
            {
                int l;
                if(mode == 3)
                    l = 2;
                else
                    l = 1;
                if(++selectionValues[0] > l)
                    selectionValues[0] = 0;
            }
        }
    }

    /**
     * Fills the selection bar at y i with a fixed colour and leaves white set for the text drawn
     * on it.
     */
    private static void drawHighlightBar(Graphics g, int i)
    {
        g.setColor(7631988);
        g.setClip(0, 0, 128, 149);
        g.setClip(12, i, 104, fontHeights[1]);
        g.fillRect(12, i, 104, fontHeights[1]);
        g.setColor(0xffffff);
    }

    /**
     * Draws item or row code j of screen i at (l, i1), with flag marking the selected item, and
     * returns 1 when the caller should skip its own label drawing. While redrawCounter is above 5
     * only code 2 draws, and everything else reports itself as handled.
     */
    private static int drawItem(Graphics g, int i, int j, int k, int l, int i1, boolean flag)
    {
        int j1 = 0;
        if(redrawCounter > 5 && j != 2)
            return 1;
        switch(j)
        {
        case 2:
            setImageIndex(0);
            // On the help screen the title follows helpTopic instead of the row's own text.
            if(currentScreen == 29)
                k = getEntryValue(helpTitles[helpTopic], 0);
            drawEntryAt(g, k, 4, 6, 20);
            j1 = 1;
            break;

        case 13:
        {
            setImageIndex(0);
            int k1 = 0;
            switch(mode)
            {
            case 1:
            case 2:
            case 3:
                k1 = getSubEntry(0, mode);
                break;

            default:
                break;
            }
            // Shows the title of the current mode from list 0; outside modes 1-3 k1 stays 0.
            drawEntryAt(g, k1, 64, 22, 17);
            j1 = 1;
            break;
        }

        case 16:
        case 18:
        {
            int i12;
            int k4;
            if(j == 16)
            {
                i12 = homeTeam;
                k4 = 58;
            } else
            {
                i12 = awayTeam;
                k4 = 90;
            }
            // Home (code 16) and away (code 18) names are drawn at fixed heights, then control
            // falls through to draw the round title as well.
            byte abyte1[] = teamNames[i12].getBytes();
            int j7 = 0;
            while(j7 < 15 && abyte1[j7++] != 0);
            drawBytes(g, abyte1, 0, j7, 64, k4, 17);
        }
        // fall through

        case 15:
        {
            byte byte0;
            // The title comes from list 14: the current round in the tournament, otherwise entry
            // 5.
            if(mode == 2)
                byte0 = round;
            else
                byte0 = 5;
            drawEntryAt(g, getSubEntry(14, byte0), 64, 22, 17);
            j1 = 1;
            break;
        }

        case 17:
            drawEntryAt(g, k, 64, 74, 17);
            j1 = 1;
            break;

        case 19:
        case 20:
        {
            int j2 = 0;
            if(flag)
            {
                setImageIndex(1);
                drawHighlightBar(g, i1);
            } else
            {
                setImageIndex(0);
            }
            byte abyte2[];
            // The team pickers show the team in option 0 or 1; the name length stops at a zero
            // byte, 15 bytes or the array end.
            if(j == 19)
                abyte2 = teamNames[selectionValues[0]].getBytes();
            else
                abyte2 = teamNames[selectionValues[1]].getBytes();
            i1 += 5;
            while(j2 < 15 && j2 < abyte2.length && abyte2[j2++] != 0);
            drawBytes(g, abyte2, 0, j2, 64, i1 - 2, 17);
            int l2 = measureBytes(abyte2, 0, j2) + fonts[0].stringWidth("x");
            if(flag)
            {
                g.setClip(0, 0, 128, 149);
                lineSpacing = glyphTable[377] * 3;
                drawArrow(g, 64 - l2 / 2 - 3, i1 + (lineSpacing >> 3), 7, -1);
                drawArrow(g, 64 + l2 / 2 + 1, i1 + (lineSpacing >> 3), 7, 1);
            }
            j1 = 1;
            break;
        }

        case 21:
        {
            byte abyte0[] = teamNames[homeTeam].getBytes();
            int n = 0;
            while(n < abyte0.length && n < 16 && abyte0[n++] != 0);
            lineSpacing = glyphTable[377] * 3;
            drawBytes(g, abyte0, 0, n, 15, i1 + 1 - (lineSpacing >> 2), 20);
            byte abyte1[] = teamNames[awayTeam].getBytes();
            int n1 = 0;
            while(n1 < abyte1.length && n1 < 16 && abyte1[n1++] != 0);
            drawBytes(g, abyte1, 0, n1, 113, i1 + (lineSpacing >> 1) - 1, 24);
            // Shows sprite frames from the user sheet under both names: frame 4 for both when
            // option 0 is 2, otherwise frames chosen by option 0 so the two sides differ.
            if(mode == 3 && selectionValues[0] == 2)
            {
                Assets.drawPackedSprite(g, userImage, userData, 4, 0, 32, i1 + 54, 20, false);
                Assets.drawPackedSprite(g, userImage, userData, 4, 0, 96, i1 + 54, 20, false);
            } else
            {
                Assets.drawPackedSprite(g, userImage, userData, (1 - selectionValues[0]) * 4, 0, 32, i1 + 54, 20, false);
                Assets.drawPackedSprite(g, userImage, userData, selectionValues[0] * 4, 0, 96, i1 + 54, 20, false);
            }
            g.setClip(0, 0, 128, 149);
            drawArrow(g, 10, 74, 7, -1);
            drawArrow(g, 116, 74, 7, 1);
            j1 = 1;
            break;
        }

        case 23:
        case 24:
            setImageIndex(0);
            // Codes 23 and 24 sit one text line apart, at y 41 and 50.
            drawEntryAt(g, k, 64, 23 + 9 * (2 + j - 23), 17);
            j1 = 1;
            break;

        case 25:
            if(i == 14)
            {
                setImageIndex(0);
                drawEntryAt(g, k, 64, 23, 17);
                j1 = 1;
            }
            break;

        case 27:
            if(mode == 2)
            {
                setImageIndex(0);
                drawEntryAt(g, k, 64, 59, 17);
            }
            j1 = 1;
            break;

        case 28:
            if(mode == 2)
            {
                setImageIndex(0);
                drawEntryAt(g, getSubEntry(1, lastResult), 64, 68, 17);
            }
            j1 = 1;
            break;

        // Blacks out the screen, draws the bracket at the panned x, then draws a white band across
        // the bottom.
        case 42:
            g.setColor(0);
            g.setClip(0, 0, 128, 149);
            g.fillRect(0, 0, 128, 149);
            drawBracket(g, l, i1);
            g.setColor(0xffffff);
            g.setClip(0, 0, 128, 149);
            setImageIndex(1);
            g.setClip(0, 149 - (fontHeights[0] + 2), 128, fontHeights[0] + 2);
            g.fillRect(0, 149 - (fontHeights[0] + 2), 128, fontHeights[0] + 2);
            j1 = 1;
            break;

        case 44:
        {
            g.setClip(0, 0, 128, 149);
            g.setColor(228, 238, 246);
            g.fillRect(0, 0, 128, 11);
            setImageIndex(0);
            g.setColor(0);
            g.fillRect(0, 12, 128, 11);
            i1 -= 5;
            // Text 56 titles the squad header, except on screen 18 where text 31 does; the column
            // titles below come from list 5 at the parsed column offsets, shifted by the pan.
            int j5 = 56;
            if(i == 18)
                j5 = 31;
            drawEntry(g, j5, 1, i1, 20);
            int columnX = -scrollX;
            i1 += fontHeights[0] + 1;
            setImageIndex(3);
            for(int k5 = 0; k5 < 9; k5++)
            {
                int j2;
                if(k5 > 1)
                {
                    lineSpacing = glyphTable[377] * 3;
                    j2 = 24;
                    if(k5 == 2)
                        i1 += (lineSpacing >> 3) + 1;
                } else
                {
                    j2 = 20;
                }
                drawEntryAt(g, getSubEntry(5, k5), columnX + 1, i1, j2);
                columnX = -scrollX + columnWidths[k5];
            }

            j1 = 1;
            break;
        }

        case 60:
        case 62:
        {
            setImageIndex(0);
            int l4;
            if(j == 60)
                l4 = 11;
            else
                l4 = 10;
            drawEntryAt(g, getSubEntry(l4, selectionValues[0]), 64, 22, 17);
            int k6 = measureEntry(getSubEntry(l4, selectionValues[0])) + fonts[0].stringWidth("xxx");
            g.setClip(0, 0, 128, 149);
            g.setColor(0);
            lineSpacing = glyphTable[377] * 3;
            drawArrow(g, 64 - k6 / 2 - 2, 23 + (lineSpacing >> 3), 7, -1);
            drawArrow(g, 64 + k6 / 2 + 1, 23 + (lineSpacing >> 3), 7, 1);
            j1 = 1;
            break;
        }

        case 61:
        case 63:
        {
            // Plots the eleven players of the chosen formation from Assets.teamState[2] as 4-pixel
            // squares with a red shadow. Coordinates are fixed point, taking the high 16 bits, and
            // y is flipped against 160.
            Assets.applyFormation(chosenFormation);
            Assets.fillFormation(chosenFormation, digitTemp);
            int style = j == 63 ? selectionValues[0] : chosenStyle;
            int width = icons[1].getWidth();
            g.drawImage(icons[1], 64, i1, 17);
            l = 64 - width / 2;
            for(int i6 = 0; i6 < 11; i6++)
            {
                int py = 160 - (Assets.teamState[2][9 + i6 * 2 + 1] >> 16);
                int px = Assets.teamState[2][9 + i6 * 2 + 0] >> 16;
                if(i6 != 0)
                {
                    // Styles below 3 shift outfield y by (style - 1) * 12, style 3 moves players
                    // coded 9 or above, and styles 4 and 5 widen x by 19/16 or narrow it by 3/4
                    // around 48: x 80 becomes 86 or 72.
                    if(style < 3)
                        py += (style - 1) * 12;
                    else
                    if(style == 3)
                    {
                        if(digitTemp[i6] >= 9)
                            py += 12;
                    } else
                    if(style == 4)
                        px = ((px - 48) * 19 >> 4) + 48;
                    else
                    if(style == 5)
                        px = ((px - 48) * 3 >> 2) + 48;
                }
                // Scales the pitch into the picture: 86 * 100 >> 8 = 33 pixels from the image's
                // left edge.
                int sy = py * 150 >> 8;
                int sx = px * 100 >> 8;
                g.setColor(240, 0, 0);
                g.fillRect(l + sx + 1 + 2, i1 + sy + 1, 4, 4);
                g.setColor(0xffffff);
                g.fillRect(l + sx + 2, i1 + sy, 4, 4);
            }

            j1 = 1;
            break;
        }

        case 64:
        {
            setImageIndex(0);
            int l3 = fonts[2].stringWidth(measureSample) >> 1;
            int i4;
            if(currentTeam == homeTeam)
                i4 = awayTeam;
            else
                i4 = homeTeam;
            // The player's abbreviation sits right of the centre gap and the opponent's to its
            // left of the gap's other side; the gap is half the sample string's width in the bold
            // font.
            byte abyte3[] = teamAbbreviations[currentTeam].getBytes();
            lineSpacing = glyphTable[377] * 3;
            i1 = (lineSpacing >> 1) * 3;
            i1 -= 2;
            drawBytes(g, abyte3, 0, abyte3.length, l - l3, i1 - 4, 24);
            i1++;
            byte abyte4[] = teamAbbreviations[i4].getBytes();
            drawBytes(g, abyte4, 0, abyte4.length, l + l3, i1 - 8, 20);
            setImageIndex(2);
            break;
        }

        case 65:
            g.setColor(4868680);
            g.fillRect(0, i1 - 1, 128, fontHeights[2]);
            g.setGrayScale(255);
            drawEntryAt(g, k, 64, i1 - 3 + 1, 17);
            j1 = 1;
            break;

        case 119:
            g.setClip(0, 0, 128, 149);
            setImageIndex(4);
            break;

        default:
            break;
        }
        // Squad rows draw themselves fully: the background colour follows the position code, then
        // the state marker, position text, player name and the high and low nibble of three rating
        // bytes are drawn.
        if(j >= 45 && j <= 59)
        {
            // squad row: colour, state marker, position, name and ratings
            int selectable = 1;
            int slot = j - 45;
            g.setClip(0, 0, 128, 149);
            i1 += 2;
            g.setColor(rowColors[rowPositions[slot]]);
            if(slot == dragSlot)
                g.setColor(168, 176, 189);
            if(flag)
                g.setColor(7631988);
            g.fillRect(l, i1, columnWidths[0] - 1, fontHeights[0] + 1);
            g.fillRect(l + columnWidths[0] - 1, i1, 640, fontHeights[0] + 1);
            g.setColor(0xffffff);
            g.fillRect(0, i1, 128, 1);
            if(flag)
            {
                g.setColor(14406869);
                g.fillRect(0, i1 - 1, 128, 1);
                g.fillRect(0, i1 + fontHeights[0], 128, 1);
            }
            i1++;
            byte byte2;
            if((byte2 = slotStates[slotOrder[slot]]) != 0)
            {
                if(byte2 == 1)
                    g.setColor(0xffff00);
                else
                if(byte2 != 4 && byte2 != 2)
                {
                    if(byte2 == 3)
                        g.setColor(0xffffff);
                } else
                {
                    g.setColor(0xff0000);
                    selectable = 0;
                }
                // The marker square is three quarters of the row height less 2, placed just left
                // of the second column.
                int l3 = ((fontHeights[0] - 2) * 3) >> 2;
                int i4 = fontHeights[0] - 1;
                if(byte2 != 2 && byte2 != 4 && byte2 != 1)
                {
                    if(byte2 == 3)
                    {
                        g.setClip(0, 0, 128, 149);
                        g.drawImage(icons[6], l + columnWidths[1] - l3 + (l3 * 3 >> 3) - columnWidths[0] - 2, i1, 20);
                    }
                } else
                {
                    g.setClip(l + columnWidths[1] - l3 - columnWidths[0] + 4, i1, l3, i4);
                    g.fillRect(l + columnWidths[1] - l3 - columnWidths[0] + 4, i1, l3, i4);
                }
            }
            if(flag)
                setImageIndex(3);
            else
                setImageIndex(4);
            if(slot == dragSlot)
                selectable = 0;
            drawEntryAt(g, getSubEntry(6, rowPositions[slot]), l + 1, i1 - (fontHeights[0] >> 1) - 2, 20);
            // Player record offset: team 2 with slotOrder value 0 gives 24 + 720 + 0 + 30 = 774;
            // byte 17 holds the position code in its low nibble and bytes 18-20 the ratings.
            int i5 = 24 + currentTeam * 360 + slotOrder[slot] * 22 + 30;
            measureTextAt(teamData, i5, 16);
            drawTextBuffer(g, teamData, i5, 16, l + columnWidths[0], i1 - (fontHeights[0] >> 1) - 2, 20);
            int position = getSubEntry(6, teamData[i5 + 17] & 0xf);
            lineSpacing = glyphTable[377] * 3;
            drawEntryAt(g, position, l + columnWidths[1] + 1, i1 - (lineSpacing >> 3) - 1, 24);
            // Rating columns stop once a column would start past the 128-pixel screen edge; a
            // rating byte 0x73 draws "7" and "3".
            for(int k2 = 0; k2 < 3 && l + columnWidths[k2 * 2 + 1] <= 128; k2++)
            {
                int j2 = formatInt(teamData[i5 + 18 + k2] >> 4 & 0xf, 0, 2, false, false);
                lineSpacing = glyphTable[377] * 3;
                drawTextBuffer(g, digitBuffer, 0, j2, l + columnWidths[k2 * 2 + 2], i1 - (lineSpacing >> 3) - 1, 24);
                j2 = formatInt(teamData[i5 + 18 + k2] & 0xf, 0, 2, false, false);
                drawTextBuffer(g, digitBuffer, 0, j2, l + columnWidths[k2 * 2 + 3], i1 - (lineSpacing >> 3) - 1, 24);
            }

            if(flag)
            {
                // On screen 18 a locked slot cannot be picked, nor can a slot on the same side of
                // the pitch/bench split as the pending one. For a pending slot 0 the same-side
                // test does not apply, because it only checks picks from 1 to 10.
                if(currentScreen == 18)
                {
                    if(lockedSlots[0] == slot || lockedSlots[1] == slot || lockedSlots[2] == slot || lockedCount > 2)
                        selectable = 0;
                    if(dragSlot > 0 && dragSlot < 11 && slot < 11)
                        selectable = 0;
                    else
                    if(dragSlot >= 11 && slot >= 11)
                        selectable = 0;
                }
                int j9 = getEntryValue(currentScreen, 2);
                // Switches the left soft key label between text 22 and 68 to show whether the
                // highlighted row can be picked, and bumps redrawCounter so the new label is
                // painted.
                if(screenData[j9 + 10 + 0] != (byte)(selectable != 0 ? 22 : 68))
                {
                    screenData[j9 + 10 + 0] = (byte)(selectable != 0 ? 22 : 68);
                    redrawCounter++;
                }
            }
            return 1;
        }
        if(j >= 66 && j <= 71)
        {
            g.setColor(4868680);
            g.fillRect(63, i1, 2, fontHeights[1] / 2);
            g.setColor(6385532);
            g.fillRect(0, i1, 63, fontHeights[1] / 2);
            g.setColor(8490134);
            g.fillRect(65, i1, 63, fontHeights[1] / 2);
            g.setGrayScale(255);
            int i3 = fonts[2].stringWidth(measureSample) >> 1;
            // Codes 66-71 show statistic pairs: code 68 reads scores[4] and [5], and code 71 reads
            // the percentages at 10 and 11 and adds a '%'.
            int base = j - 66 << 1;
            int l7 = formatInt(scores[base + 0], 0, 3, false, false);
            if(j == 71)
            {
                digitBuffer[l7] = '%';
                l7++;
            }
            i1 -= 3;
            drawTextBuffer(g, digitBuffer, 0, l7, l - i3, i1 - 1, 24);
            i1++;
            l7 = formatInt(scores[base + 1], 0, 3, false, false);
            if(j == 71)
            {
                digitBuffer[l7] = '%';
                l7++;
            }
            drawTextBuffer(g, digitBuffer, 0, l7, l + i3, i1 - 5, 20);
            j1 = 1;
        }
        if(j >= 76 && j <= 77)
        {
            int j3;
            // Code 76 is always the player's team and 77 the opponent, each name followed by its
            // goal count.
            if(currentTeam == homeTeam)
            {
                if(j != 76)
                    j3 = awayTeam;
                else
                    j3 = homeTeam;
            } else
            if(j == 76)
                j3 = awayTeam;
            else
                j3 = homeTeam;
            byte abyte5[] = teamNames[j3].getBytes();
            int i8 = 0;
            while(abyte5[i8++] != 0 && i8 < 16 && i8 < abyte5.length);
            String s = new String(abyte5, 0, i8);
            String s1 = new StringBuffer().append(" ").append(scores[j - 76]).toString();
            String s2 = new StringBuffer().append(s).append(s1).toString();
            drawBytes(g, s2.getBytes(), 0, s2.length(), 64, i1 + 1, 17);
            j1 = 1;
        }
        return j1;
    }

    /**
     * Draws zero-terminated row i of messageTable with the extra spacing pixel off, 3 pixels
     * higher than requested; the row must contain a zero byte.
     */
    public static void drawCenteredText(Graphics g, int i, int j, int k, int i1)
    {
        int j1 = 0;
        while(messageTable[i][j1++] != 0);
        spacingEnabled = false;
        drawBytes(g, messageTable[i], 0, j1 - 1, j, k - 3, i1);
        spacingEnabled = true;
    }

    /**
     * Draws one arrow per bit of i using frames 0, 4, 8 and 12 of the arrow sprite: left and right
     * flank the bottom centre, and up and down are stacked at the centre.
     */
    private static void drawScrollArrows(Graphics g, int i)
    {
        if((i & 1) != 0)
        {
            int j = 64 - (arrowData[0] + (arrowData[12] + 1 >> 1 & 0xfffffe) + 2);
            int k = 149 - (arrowData[13] + (arrowData[1] >> 1));
            Assets.drawPackedSprite(g, arrowImage, arrowData, 0, 0, j, k, 20, true);
        }
        if((i & 2) != 0)
        {
            int j = 64 + ((arrowData[12] + 1 >> 1 & 0xfffffe) + 1);
            int k = 149 - (arrowData[13] + (arrowData[1] >> 1));
            Assets.drawPackedSprite(g, arrowImage, arrowData, 4, 0, j, k, 20, true);
        }
        if((i & 4) != 0)
        {
            int j = 64 - (arrowData[12] + 1 >> 1);
            int k = 149 - (arrowData[13] << 1);
            Assets.drawPackedSprite(g, arrowImage, arrowData, 8, 0, j, k, 20, true);
        }
        if((i & 8) != 0)
        {
            int j = 64 - (arrowData[12] + 1 >> 1);
            int k = 149 - arrowData[13];
            Assets.drawPackedSprite(g, arrowImage, arrowData, 12, 0, j, k, 20, true);
        }
    }

    // Shuffles the 16 teams into the first round of the tournament.
    private static void initBracket()
    {
        if(mode == 2)
        {
            // Draws team numbers until an unused one comes up, so the first 16 places form a
            // permutation of teams 0-15; later places are cleared to -1.
            for(byte b = 0; b < 16; b++)
                usedFlags[b] = -1;

            for(byte b = 0; b < 16; b++)
            {
                do
                    bracket[b] = (byte)((Assets.nextRandom() & 0x7f) % 16);
                while(usedFlags[bracket[b]] != -1);
                usedFlags[bracket[b]] = 1;
            }

            for(byte b = 16; b < 32; b++)
                bracket[b] = -1;

            round = 0;
        }
        // Runs in every mode, but only copies teams in mode 2.
        copyRoundTeams();
    }

    // 1 when the final is won, 0 while the player's team is still in, -1 when it is out.
    private static int tournamentStatus()
    {
        int i = 0;
        if(mode == 2 && round == 4)
        {
            if((scores[0] > scores[1] ? 1 : 2) == 1)
                return 1;
        } else
        {
            // Finds where the current round starts: round 2 begins at 16 + 8 = 24; the team is
            // still in if it appears among that round's entries.
            for(int j = 0; j < round; j++)
                i += 16 >> j;

            byte count = (byte)(16 >> round);
            for(int j = 0; j < count; j++)
                if(bracket[i + j] == currentTeam)
                    return 0;

        }
        return -1;
    }

    /**
     * Copies the current round's section of bracket into roundTeams; round 3 copies the two
     * finalists from offset 28.
     */
    private static void copyRoundTeams()
    {
        if(mode == 2)
        {
            byte offset = 0;
            for(byte b = 0; b < round; b++)
                offset += 16 >> b;

            byte count = (byte)(16 >> round);
            for(byte b = 0; b < count; b++)
                roundTeams[b] = bracket[offset + b];

        }
    }

    /**
     * Plays every pair of the current round, writes the winners into the next section of bracket,
     * and moves round on. Round 0 writes pair (0,1)'s winner to bracket[16]. It returns 1 and sets
     * nextScreen to 14 for a won tournament or 15 for an exit, or returns 0 while the team is
     * still in.
     */
    private static int advanceRound()
    {
        int i = 0;
        if(mode == 2)
        {
            for(int j = 0; j < round + 1; j++)
                i += 16 >> j;

            int count = 16 >> round;
            for(int j = 0; j < count; j += 2)
            {
                byte winner = decideMatch(roundTeams[j], roundTeams[j + 1]);
                // Result 1 advances the first team of the pair and any other result the second.
                bracket[i + (j >> 1)] = winner != 0 && winner != 1 ? roundTeams[j + 1] : roundTeams[j];
            }

            round++;
            int status;
            if((status = tournamentStatus()) == 1)
            {
                round = 0;
                nextScreen = 14;
                backScreen = 0;
                return 1;
            }
            if(status == -1)
            {
                // Stores the round in which the team went out before round is reset.
                lastResult = (byte)(round - 1);
                round = 0;
                nextScreen = 15;
                backScreen = 0;
                return 1;
            }
            copyRoundTeams();
        }
        return 0;
    }

    /**
     * Returns 1 when the first team wins and 2 when the second does; pairs without the player are
     * simulated, and the player's match uses Assets.goals. Outside mode 2 it returns -1.
     */
    private static byte decideMatch(byte first, byte second)
    {
        byte result = -1;
        switch(mode)
        {
        case 2:
            if(first != currentTeam && second != currentTeam)
            {
                result = (byte)(simulateMatch(first, second) == first ? 1 : 2);
                break;
            }
            result = Assets.goals[0] > Assets.goals[1] ? (byte)1 : (byte)2;
            break;

        default:
            break;
        }
        return result;
    }

    /**
     * Simulates a match between teams i and j from five ratings per team at offset 22 of each
     * record and returns the winner's team number; a draw is broken at random, so it never returns
     * a tie.
     */
    private static int simulateMatch(int i, int j)
    {
        int goals[] = new int[2];
        int ratings[][] = new int[2][5];
        goals[0] = 0;
        goals[1] = 0;
        int base;
        int k = (base = 24 + teamData[19] * 0) + i * 360 + 22;
        int l = base + j * 360 + 22;
        for(int n = 0; n < 5; n++)
        {
            ratings[0][n] = teamData[k + n];
            ratings[1][n] = teamData[l + n];
        }

        // Each side gets 7 to 14 duels, run as a separate pass that starts in the middle zone;
        // goals are credited to the side of the current pass.
        int attacks = 7 + (Assets.nextRandom() & 7);
        for(int side = 0; side < 2; side++)
        {
            int owner = side;
            int zone = 2;
            for(int n = 0; n < attacks; n++)
            {
                // The holder wins a duel when its rating at zone z plus 0-7 plus 2 reaches the
                // rival's rating at zone 4 - z plus 0-7: ratings 6 and 5 win unless the rival
                // rolls more than 3 above the holder.
                if(ratings[owner][zone] + (Assets.nextRandom() >> 7 & 7) + 2 >= ratings[owner ^ 1][4 - zone] + (Assets.nextRandom() & 7))
                {
                    if(++zone == 5)
                    {
                        // Reaching zone 5 is a shot, scoring when an 8-bit draw exceeds 64 (191 of
                        // 256 values). A miss restarts at zone 1, and possession flips either way.
                        if((Assets.nextRandom() >> 9 & 0xff) > 64)
                        {
                            goals[side]++;
                            zone = 2;
                        } else
                        {
                            zone = 1;
                        }
                        owner ^= 1;
                    }
                } else
                {
                    owner ^= 1;
                    // A lost duel hands the ball over at the mirrored zone, never below 1: a loss
                    // at zone 3 restarts at 1, and one at 4 also at 1.
                    if((zone = 4 - zone) <= 0)
                        zone = 1;
                }
            }

        }

        if(goals[0] == goals[1])
        {
            if(goals[0] + (Assets.nextRandom() >> 7 & 7) > goals[1] + (Assets.nextRandom() & 7))
                goals[0]++;
            else
                goals[1]++;
        }
        System.gc();
        if(goals[0] > goals[1])
            return i;
        return j;
    }

    /**
     * Draws up to five bracket columns 120 pixels apart from x i + 10, shifted up 15 pixels per
     * textScroll step, and stops once a column starts off the right edge. Boxes of the player's
     * team use a highlight colour, and round titles from list 14 sit across the top.
     */
    private static void drawBracket(Graphics g, int i, int j)
    {
        int k1 = 30 - textScroll * 15;
        i += 10;
        int l1 = 0;
        int i2 = 0;
        int j2 = 0;
        for(int j1 = 0; j1 < 5; j1++)
        {
            // Box spacing doubles each round, and each box is centred between its two feeders:
            // round 0 boxes start at 30, 60, 90, so round 1's first box starts at 45, midway
            // between the first two.
            int k = 15 + ((1 << j1 + 1) - 1) * 15;
            int l = 16 >> j1;
            for(int i1 = 0; i1 < l; i1++)
            {
                int l2 = k1 + i2 + i1 * k;
                g.setColor(7371916);
                g.fillRoundRect(i + j2, l2, 100, 15, 5, 5);
                if(bracket[l1 + i1] == currentTeam)
                {
                    g.setColor(9184276);
                    setImageIndex(1);
                } else
                {
                    g.setColor(6319228);
                    setImageIndex(2);
                }
                g.fillRoundRect(i + j2 + 2, l2 + 2, 96, 11, 5, 5);
                if(bracket[l1 + i1] >= 0)
                {
                    byte abyte0[] = teamNames[bracket[l1 + i1]].getBytes();
                    int byte0 = 0;
                    while(abyte0[byte0++] != 0 && byte0 < 16 && byte0 < abyte0.length);
                    drawBytes(g, abyte0, 0, byte0, i + j2 + 50, l2 + (7 - (fontHeights[0] >> 1)) - 2, 17);
                    g.setClip(0, 0, 128, 149);
                }
                if(j1 > 0)
                {
                    g.setColor(7371916);
                    g.fillRect((i + j2) - 10 + 1, l2 + 7 - 1, 10, 3);
                    g.setColor(0xffffff);
                    g.fillRect((i + j2) - 10, l2 + 7, 10, 1);
                }
                if(i + j2 + 100 < 128)
                {
                    if((i1 & 1) == 0 && j1 < 4)
                    {
                        g.setColor(7371916);
                        // Even boxes draw the vertical joint down to their partner, and every box
                        // before the last round draws its outgoing stub.
                        g.fillRect(i + j2 + 100 + 10 - 1, l2 + 7 - 1, 3, (k + 1) + 2);
                        g.setColor(0xffffff);
                        g.fillRect(i + j2 + 100 + 10, l2 + 7, 1, k + 1);
                    }
                    if(j1 < 4)
                    {
                        g.setColor(7371916);
                        g.fillRect(i + j2 + 100, l2 + 7 - 1, 10, 3);
                        g.setColor(0xffffff);
                        g.fillRect(i + j2 + 100, l2 + 7, 10, 1);
                    }
                }
            }

            i2 = ((1 << j1 + 1) - 1) * 15;
            j2 += 120;
            l1 += 16 >> j1;
            if(i + j2 >= 128)
                break;
        }

        g.setClip(0, 0, 128, 149);
        g.setColor(0);
        g.fillRect(0, 0, 128, 14);
        for(int k2 = 0; k2 < 5; k2++)
            drawEntryAt(g, getSubEntry(14, k2), i + k2 * scrollStep + 50, 0, 17);

    }

    // Column start positions: width of the template text before each run of non-'x' characters.
    private static void parseTemplate(String s)
    {
        int i = 0;
        boolean flag = false;
        for(int k = 0; k < s.length(); k++)
        {
            // The footer template has one run, at index 13, so only columnWidths[0] is set, to the
            // width of 13 'x' characters; the other entries keep earlier values.
            if(s.charAt(k) != 'x')
            {
                if(!flag)
                {
                    columnWidths[i++] = measureBytes(s.getBytes(), 0, k);
                    flag = true;
                }
            } else
            {
                flag = false;
            }
        }

    }

    /**
     * Reads the first record of the save store into the settings and tournament fields and returns
     * 1 when the store opened. An error part-way leaves the remaining fields at their defaults.
     */
    private static int loadSaveData()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("FIFA2008IED", false);
            byte record[] = new byte[1024];
            // Record layout: bytes 0-3 sound, AI level, match length and vibration; 4 round; 5
            // flags; 6-9 team id, big-endian; 10-41 bracket; 42-57 roundTeams; 58-73 slotOrder.
            recordstore.getRecord(recordstore.enumerateRecords(null, null, false).nextRecordId(), record, 0);
            soundOn = record[0] & 0xff;
            aiLevel = record[1] & 0xff;
            minSpeed = aiLevel == 0 ? 0 : aiLevel != 1 ? 20 : 10;
            matchLength = record[2] & 0xff;
            vibrationOn = record[3] & 0xff;
            round = record[4];
            saveFlags = record[5];
            teamId = readIntAt(record, 6);
            System.arraycopy(record, 10, bracket, 0, 32);
            System.arraycopy(record, 42, roundTeams, 0, 16);
            System.arraycopy(record, 58, slotOrder, 0, 16);
        }
        catch(Exception exception) { }
        if(recordstore != null)
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
            return 1;
        } else
        {
            return 0;
        }
    }

    /**
     * Rewrites the save by deleting the store and creating it again with one 1024-byte record in
     * the layout loadSaveData reads, so the store holds a single record. Errors are swallowed, and
     * if opening fails the old data is already gone.
     */
    public static void saveData()
    {
        RecordStore recordstore = null;
        System.gc();
        byte record[] = new byte[1024];
        try
        {
            RecordStore.deleteRecordStore("FIFA2008IED");
        }
        catch(Exception exception) { }
        record[0] = (byte)soundOn;
        record[1] = (byte)aiLevel;
        record[2] = (byte)matchLength;
        record[3] = (byte)vibrationOn;
        record[4] = round;
        record[5] = saveFlags;
        writeIntAt(record, 6, teamId);
        System.arraycopy(bracket, 0, record, 10, 32);
        System.arraycopy(roundTeams, 0, record, 42, 16);
        System.arraycopy(slotOrder, 0, record, 58, 16);
        try
        {
            recordstore = RecordStore.openRecordStore("FIFA2008IED", true);
            recordstore.addRecord(record, 0, 1024);
        }
        catch(Exception exception1) { }
        if(recordstore != null)
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception2) { }
    }
}
