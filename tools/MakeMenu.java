/*
 * Builds the game's menu data in memory and packs it into one file, menu.bin. Strings get ids in a
 * 256-slot table: the static block places fixed ids first, then t hands out the lowest free slot
 * and reuses the id of a string seen before. main registers soft-key labels, layouts, lists and
 * screens, whose records refer to text, list and layout ids; write then lays out a header, four
 * offset tables and the bodies, turning the ids inside lists into file offsets. Multi-byte numbers
 * are little-endian.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes menu.bin, the menus' texts, lists, screens and layouts, in the form TournamentScreen
 * reads (see shared/DESIGN.md). Run from the project's root: java tools/MakeMenu.java
 * src/main/resources. Its output is committed.
 */
public class MakeMenu {
    /**
     * Text table by id; t throws once all 256 slots are taken.
     */
    static String[] texts = new String[256];
    /**
     * Maps each string to the first id it was stored under, so repeated strings share one id.
     */
    static Map<String, Integer> textIds = new HashMap<>();
    /**
     * Only moves forward; t scans from here past the slots fixed already holds.
     */
    static int nextText = 0;
    /**
     * List id to text ids; any id below the highest that is not put here is written as an empty
     * list.
     */
    static Map<Integer, int[]> lists = new HashMap<>();
    /**
     * Encoded layouts; a layout's id is its index here.
     */
    static List<byte[]> layouts = new ArrayList<>();
    /**
     * Slots 0..33; write gives each slot left null the offset of screen 33.
     */
    static byte[][] screens = new byte[34][];

    // Text ids that the code names
    static {
        // These run during class initialisation, before BACK's t("Back") and before main, so
        // "Back" resolves to 20 and t later skips every slot set here.
        fixed(20, "Back");
        fixed(22, "Select");
        fixed(29, "Start");
        fixed(31, "Substitutes");
        fixed(34, "Go");
        fixed(35, "Back");
        // The empty string is fixed at 68, so every e("", ...) row or item carries text id 68.
        fixed(68, "");
        fixed(41, "Football\nVersion $VERSION$\n\nA football game for your phone: friendly"
                + " matches, a tournament of sixteen nations and penalty shoot-outs.");
        String[][] help = {
            {"Controls", "Menus: up and down choose, left and right change a setting, fire or the"
                    + " left key confirms, the right key goes back.\nMatch: the arrows run your"
                    + " player nearest the ball, fire kicks it towards the goal. The right key"
                    + " pauses the match."},
            {"Friendly", "Pick two teams, then the side you play. Set your squad, formation and"
                    + " style, and play a match of two halves."},
            {"Tournament", "Pick your team. Sixteen nations are drawn into a knockout bracket."
                    + " Win four matches to become champion. The tournament is saved after each"
                    + " match, and can be continued later."},
            {"Shoot-out", "Both teams take five penalty kicks in turn, then one each until one"
                    + " side leads. The kicker picks a side with left and right and shoots with"
                    + " fire; the keeper guesses a side."},
            {"Squad", "Select a player with fire, then another to swap them. The first eleven"
                    + " start the match; the others are substitutes."},
            {"Formation", "Choose how your eleven line up: defenders, midfielders and forwards."},
            {"Style", "Attacking moves your team forward, defensive pulls it back. Wide and"
                    + " narrow spread it across the pitch."},
            {"Pause", "The right key pauses the match. Resume it, switch sound and vibration,"
                    + " make up to three substitutions, or quit the match."},
            {"Options", "Sound, vibration, difficulty and the length of a match. OK keeps them,"
                    + " Cancel gives back the old values."},
        };
        fixed(51, "About");
        // Topic i has its title at 52 + i and its body at 42 + i: Controls is 52 and 42, Options
        // 60 and 50.
        for (int i = 0; i < 9; i++) {
            fixed(52 + i, help[i][0]);
            fixed(42 + i, help[i][1]);
        }
        fixed(101, "Buy");
        String[] games = {"Puzzle Game", "Racing Game", "Tennis Game"};
        // Names 102..104, "More info" at 105..107 and "Game n of 3" at 108..110; t("More info")
        // returns 105, the first of the three.
        for (int i = 0; i < 3; i++) {
            fixed(102 + i, games[i]);
            fixed(105 + i, "More info");
            fixed(108 + i, "Game " + (i + 1) + " of 3");
        }
        fixed(111, "You are about to");
        fixed(112, "open a web page.");
        fixed(113, "Go on?");
        fixed(114, "Find more games");
        fixed(115, "in the games menu");
        fixed(116, "of your phone.");
        fixed(117, "More games");
        fixed(118, "Keeper: pick a side");
        fixed(119, "Kicker: aim, shoot");
    }

    /**
     * Overwrites the slot but keeps an earlier id for a string already mapped: fixed(20, "Back")
     * then fixed(35, "Back") leaves "Back" at 20.
     */
    static void fixed(int id, String s) {
        texts[id] = s;
        textIds.putIfAbsent(s, id);
    }

    /**
     * Returns a known string's id; otherwise stores the string in the lowest free slot from
     * nextText on.
     */
    static int t(String s) {
        Integer id = textIds.get(s);
        if (id != null) return id;
        while (texts[nextText] != null) nextText++;
        texts[nextText] = s;
        textIds.put(s, nextText);
        return nextText;
    }

    /**
     * Text ids are resolved now, so a list holds ids and its strings join the text table.
     */
    static void list(int id, String... entries) {
        int[] ids = new int[entries.length];
        for (int i = 0; i < entries.length; i++) ids[i] = t(entries[i]);
        lists.put(id, ids);
    }

    // Layout areas: {colour, selected colour, anchor, font, x, y, w, h}
    static int layout(int flags, int step, int scrolled, int[]... areas) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, areas.length);
        out.write(flags);
        out.write(step);
        out.write(scrolled);
        out.write(0);
        for (int[] a : areas) {
            int32(out, 0);
            int32(out, a[0]);
            int32(out, a[1]);
            for (int i = 2; i < 8; i++) out.write(a[i]);
        }
        layouts.add(out.toByteArray());
        return layouts.size() - 1;
    }

    /**
     * Soft-key record {label id, kind, target, action}; a null label gives -1, written as byte
     * 255.
     */
    static int[] key(String label, int kind, int target, int action) {
        return new int[] {label == null ? -1 : t(label), kind, target, action};
    }

    static final int[] NONE = {-1, -1, 0, 0};
    /**
     * The same record as Cancel on the options screen: kind 3, target 0, action 12.
     */
    static final int[] BACK = key("Back", 3, 0, 12);

    /**
     * Row or item record {text id, kind, b, c}, written one byte per int by screen.
     */
    static int[] e(String text, int kind, int b, int c) {
        return new int[] {t(text), kind, b, c};
    }

    // A title row, drawn at the top left (draw code 2)
    static int[] title(String text) {
        return e(text, 0, 0, 2);
    }

    /**
     * Record: row count, item count, layout id, item area, two zero bytes, four rows-per-area
     * counts (missing ones 0, extra ones dropped), the two keys, then four bytes per row and per
     * item. Screen 0 with six items takes 10 + 8 + 4 + 24 = 46 bytes.
     */
    static void screen(int id, int layout, int itemArea, int[] rowsPerArea, int[] left, int[] right,
                       int[][] rows, int[]... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rows.length);
        out.write(items.length);
        out.write(layout);
        out.write(itemArea);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 4; i++) out.write(i < rowsPerArea.length ? rowsPerArea[i] : 0);
        for (int b : left) out.write(b);
        for (int b : right) out.write(b);
        for (int[] r : rows) for (int b : r) out.write(b);
        for (int[] r : items) for (int b : r) out.write(b);
        screens[id] = out.toByteArray();
    }

    static int[][] rows(int[]... rows) {
        return rows;
    }

    static int[] n(int... counts) {
        return counts;
    }

    public static void main(String[] args) throws Exception {
        // Soft key labels first: their ids must stay under 128
        for (String s : new String[] {"OK", "Cancel", "Next", "Done", "Play", "Bracket", "Menu", "Resume"}) t(s);
        // Colours 0..2 also pick the font's palette: 0 dark ink, 2 white ink
        int[] header = {0, 0, 20, 1, 0, 0, 128, 25};
        int menu = layout(0, 0, 0, header, new int[] {0, 2, 17, 1, 0, 30, 100, 104});
        int options = layout(0, 0, 0, header, new int[] {0, 2, 17, 1, 0, 26, 100, 110});
        // Body area first: screen 29 puts its row 0 in area 0 and its title in area 1.
        int text = layout(0, 0, 0, new int[] {0, 0, 20, 0, 4, 28, 120, 104}, header);
        int squad = layout(2, 0, 1, new int[] {0, 0, 20, 0, 0, 0, 128, 24},
                new int[] {0, 0, 20, 0, 0, 24, 128, 112});
        int pitch = layout(2, 0, 0, header, new int[] {0, 0, 17, 1, 0, 20, 128, 30},
                new int[] {0, 0, 17, 1, 0, 34, 128, 100});
        int stats = layout(0, 2, 1, new int[] {0, 0, 20, 1, 0, 0, 128, 22},
                new int[] {0, 0, 17, 0, 0, 22, 128, 112});
        int bracket = layout(2, 1, 0, new int[] {0, 0, 20, 0, 0, 14, 128, 123});
        int teams = layout(0, 0, 0, header, new int[] {0, 0, 17, 1, 0, 20, 128, 16},
                new int[] {0, 2, 17, 1, 0, 40, 100, 90});
        int result = layout(0, 0, 0, header, new int[] {0, 0, 17, 1, 0, 25, 128, 109});
        int pause = layout(0, 0, 0, header, new int[] {0, 2, 20, 1, 0, 30, 128, 104});

        // The leading "" is text 68, which keeps the three modes at list positions 1..3.
        list(0, "", "Friendly", "Tournament", "Shoot-out");
        list(1, "Round of 16", "Quarter-finals", "Semi-finals", "Final");
        // Messages of the match
        list(3, "Kick off", "Goal!", "Half time", "Full time", "Saved!", "Missed!", "Out",
                "Goal kick", "Corner");
        String[] formations = {"4-4-2", "4-3-3", "3-5-2", "4-5-1", "5-3-2", "3-4-3", "5-4-1",
                "4-2-4", "4-1-3-2"};
        // List 11 holds the same strings, so both resolve to the same text ids.
        list(4, formations);
        list(5, "", "Name", "Pos", "Sp", "Sh", "Pa", "Ta", "St", "Gk");
        list(6, "GK", "RB", "CB", "LB", "DM", "RM", "CM", "LM", "AM", "ST", "Sub");
        list(7, "Off", "On");
        list(8, "Easy", "Normal", "Hard");
        list(9, "3 minutes", "5 minutes", "7 minutes");
        list(10, "Attacking", "Normal", "Defensive", "Counter", "Wide", "Narrow");
        list(11, formations);
        list(14, "Round of 16", "Quarter-finals", "Semi-finals", "Final", "Champion", "Friendly");

        int[] select = key("Select", 8, 0, 0);
        int[] ok = key("OK", 3, 0, 0);
        // Targets are screen ids; -1 marks Exit, which is built as a kind-0 item with c 11.
        String[][] mainItems = {{"Play", "4"}, {"Options", "5"}, {"Help", "28"}, {"About", "29"},
                {"More games", "32"}, {"Exit", "-1"}};
        // Screen 0 keeps More games, screen 1 leaves it out.
        for (int s = 0; s < 2; s++) {
            List<int[]> items = new ArrayList<>();
            for (String[] m : mainItems) {
                int target = Integer.parseInt(m[1]);
                if (s == 1 && target == 32) continue;
                if (target < 0) items.add(e(m[0], 0, 0, 11));
                else items.add(e(m[0], 3, target, target == 29 ? 1 : 0));
            }
            screen(s, menu, 1, n(1), select, NONE, rows(title("Main menu")),
                    items.toArray(new int[0][]));
        }
        screen(2, menu, 1, n(1), select, BACK, rows(title("Tournament")),
                e("Continue", 3, 8, 0), e("New tournament", 3, 11, 5));
        screen(4, menu, 1, n(1), select, BACK, rows(title("Game mode")),
                e("Friendly", 3, 12, 0), e("Tournament", 3, 11, 0), e("Shoot-out", 3, 12, 0));
        // Kind-4 items name a list in b: Sound and Vibration use list 7, Difficulty 8, Match
        // length 9.
        screen(5, options, 1, n(1), key("OK", 3, 0, 0), key("Cancel", 3, 0, 12),
                rows(title("Options")),
                e("Sound", 4, 7, 7), e("Vibration", 4, 7, 8), e("Difficulty", 4, 8, 0),
                e("Match length", 4, 9, 0));
        // n(1, 3) puts the title in area 0 and the three fixture rows, c 16..18, in area 1.
        screen(8, result, 1, n(1, 3), key("Play", 3, 17, 0), key("Bracket", 3, 16, 0),
                rows(title("Next match"), e("", 0, 0, 16), e("v", 0, 0, 17), e("", 0, 0, 18)));
        // Screens 11..13 share the teams layout: title in area 0, the row with c 13 in area 1,
        // items in area 2.
        screen(11, teams, 2, n(1, 1), key("OK", 8, 0, 0), BACK,
                rows(title("Your team"), e("", 0, 0, 13)), e("", 3, 16, 19));
        screen(12, teams, 2, n(1, 1), key("OK", 8, 0, 0), BACK,
                rows(title("Choose teams"), e("", 0, 0, 13)), e("", 3, 13, 19), e("", 3, 13, 20));
        screen(13, teams, 2, n(1, 1), key("OK", 8, 0, 0), BACK,
                rows(title("Choose side"), e("", 0, 0, 13)), e("", 3, 17, 21));
        screen(14, result, 1, n(1, 3), ok, NONE, rows(title("Tournament"),
                e("Champions!", 0, 0, 25), e("", 0, 0, 0),
                e("Your team has won the tournament. Well done!", 1, 0, 0)));
        screen(15, result, 1, n(1, 2), ok, NONE, rows(title("Tournament"),
                e("Knocked out in the", 0, 0, 27), e("", 0, 0, 28)));
        int[][] bracketRows = new int[38][];
        for (int i = 0; i < 38; i++) bracketRows[i] = e("", 0, 0, i == 37 ? 42 : 0);
        screen(16, bracket, 0, n(38), key("OK", 3, 8, 0), key("Menu", 3, 0, 0), bracketRows);
        for (int s = 17; s <= 18; s++) {
            int[][] items = new int[17][];
            // Fifteen player items with c 45..59, then two more with c 17.
            for (int i = 0; i < 17; i++) items[i] = i < 15 ? e("", 0, 0, 45 + i) : e("", 0, 0, 17);
            screen(s, squad, 1, n(1), key("Select", 8, 0, 0),
                    s == 17 ? key("Next", 3, 19, 0) : key("Done", 3, 22, 72),
                    rows(e("", 0, 0, 44)), items);
        }
        // Area counts 1, 0, 1 put the title in area 0 and the pitch row, c 61, in area 2.
        screen(19, pitch, 1, n(1, 0, 1), key("Next", 3, 20, 0), BACK,
                rows(title("Formation"), e("", 0, 0, 61)), e("", 4, 11, 60));
        screen(20, pitch, 1, n(1, 0, 1), key("Play", 3, 20, 14), BACK,
                rows(title("Style"), e("", 0, 0, 63)), e("", 4, 10, 62));
        String[] statNames = {"Goals", "Shots", "On target", "Tackles won", "Passes", "Possession"};
        int[][] statRows = new int[15][];
        statRows[0] = title("Match stats");
        statRows[1] = e("", 0, 0, 64);
        statRows[2] = e("", 0, 0, 0);
        // After a blank row, label rows sit at 3, 5, .. 13 with c 65 and values at 4, 6, .. 14
        // with c 66..71.
        for (int i = 0; i < 6; i++) {
            statRows[3 + i * 2] = e(statNames[i], 0, 0, 65);
            statRows[4 + i * 2] = e("", 0, 0, 66 + i);
        }
        // n(1, 14) puts every row after the title in area 1.
        screen(21, stats, 1, n(1, 14), key("OK", 3, 0, 12), NONE, statRows);
        for (int s = 22; s <= 23; s++) {
            List<int[]> items = new ArrayList<>();
            // Resume, both as item and as right key, targets its own screen with action 120.
            items.add(e("Resume", 3, s, 120));
            items.add(e("Sound", 4, 7, 73));
            items.add(e("Vibration", 4, 7, 74));
            // Only screen 22 offers Substitutes, leading to squad screen 18.
            if (s == 22) items.add(e("Substitutes", 3, 18, 0));
            items.add(e("Quit match", 3, 0, 75));
            screen(s, pause, 1, n(1), select, key("Resume", 3, s, 120), rows(title("Pause")),
                    items.toArray(new int[0][]));
        }
        screen(26, result, 1, n(1, 3), ok, NONE, rows(title("Shoot-out"),
                e("", 0, 0, 0), e("", 0, 0, 76), e("", 0, 0, 77)));
        int[][] helpItems = new int[9][];
        // Built raw with the fixed title id 52 + i rather than through t: Controls is {52, 3, 29,
        // 110}.
        for (int i = 0; i < 9; i++) helpItems[i] = new int[] {52 + i, 3, 29, 110 + i};
        screen(28, menu, 1, n(1), select, BACK, rows(title("Help")), helpItems);
        // Row 0's text is set by the code: About (41) or a help topic (42..50)
        screen(29, text, 0, n(1, 1), NONE, BACK, rows(new int[] {41, 1, 0, 0}, title("About")));
        // An empty 18-byte screen with no keys; unset screen slots point at it.
        screen(33, menu, 1, n(), NONE, NONE, rows());

        write(args.length > 0 ? args[0] : "src/main/resources");
    }

    static void write(String dir) throws Exception {
        // Highest used id + 1; unused ids below it are written as empty strings.
        int textCount = 0;
        for (int i = 0; i < texts.length; i++) if (texts[i] != null) textCount = i + 1;
        int listCount = 0;
        // List 14 is the highest, so 15 entries; ids 2, 12 and 13 become empty lists.
        for (int id : lists.keySet()) listCount = Math.max(listCount, id + 1);
        // Table bodies are laid out after the header and the four offset tables
        int header = 4 + 4 * 8;
        // Start of the bodies: 120 texts, 15 lists, 34 screens and 10 layouts would give 36 + 484
        // + 64 + 140 + 44 = 768.
        int pos = header + 4 + textCount * 4 + 4 + listCount * 4 + 4 + screens.length * 4
                + 4 + layouts.size() * 4;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] textAt = new int[textCount];
        for (int i = 0; i < textCount; i++) {
            // Two-byte little-endian length, then the Latin-1 bytes.
            byte[] b = (texts[i] == null ? "" : texts[i]).getBytes("ISO-8859-1");
            textAt[i] = pos + body.size();
            body.write(b.length & 255);
            body.write(b.length >> 8);
            body.write(b);
        }
        int[] listAt = new int[listCount];
        for (int i = 0; i < listCount; i++) {
            int[] ids = lists.getOrDefault(i, new int[0]);
            listAt[i] = pos + body.size();
            int32(body, ids.length);
            // Entries are file offsets of texts, not text ids.
            for (int id : ids) int32(body, textAt[id]);
        }
        int[] screenAt = new int[screens.length];
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            screenAt[i] = pos + body.size();
            body.write(screens[i]);
        }
        // Relies on screen 33 being set; slots such as 3, 24 and 32 get its offset.
        for (int i = 0; i < screens.length; i++) if (screens[i] == null) screenAt[i] = screenAt[33];
        int[] layoutAt = new int[layouts.size()];
        for (int i = 0; i < layouts.size(); i++) {
            layoutAt[i] = pos + body.size();
            body.write(layouts.get(i));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, 4);
        // Tags in table order: texts 0, lists 1, screens 2, layouts 4.
        int[] tableIds = {0, 1, 2, 4};
        int[][] tables = {textAt, listAt, screenAt, layoutAt};
        int at = header;
        for (int i = 0; i < 4; i++) {
            int32(out, tableIds[i]);
            int32(out, at);
            // Each table is its int32 count plus four bytes per entry, so the list table starts at
            // 40 + 4 × textCount.
            at += 4 + tables[i].length * 4;
        }
        for (int[] table : tables) {
            int32(out, table.length);
            for (int v : table) int32(out, v);
        }
        body.writeTo(out);
        // The check comes before the file is opened, so an oversize build writes nothing.
        if (out.size() > 9160) throw new IllegalStateException("menu.bin over 9160 bytes: " + out.size());
        try (FileOutputStream f = new FileOutputStream(dir + "/menu.bin")) {
            out.writeTo(f);
        }
        System.out.println("menu.bin " + out.size() + " bytes, " + textCount + " texts");
    }

    static void int32(ByteArrayOutputStream out, int v) {
        // Low byte first: 300 is written as 2C 01 00 00.
        for (int i = 0; i < 4; i++) out.write(v >> (8 * i));
    }
}
