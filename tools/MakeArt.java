// MakeArt: makes the menu font (mfb, mf.png, mfpal.bin, accents.bin, mf_ru.fnt, font_ru.fnt), the
// placeholder pictures, the silent MIDI placeholders and the team data (International).
// Its output is committed with the project; run it only to remake those files:
//     java tools/MakeArt.java src/main/resources
// The same files come out on each run. Plain Java 17, no dependencies.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class MakeArt {
    static Path dir;

    // The 62 menu glyphs in glyph order: the character, then 7 rows in hex (bit 0x10 is the left column
    // of a 5-pixel cell). Empty side columns are trimmed off, except for digits. Glyph 0 ('-', 3 wide)
    // also gives the width of a space; glyph 20 ('T') gives the line height (7).
    static final String[] GLYPHS = {
        "- 0000001C000000", "A 0E11111F111111", "B 1E11111E11111E", "C 0E11101010110E", "D 1E11111111111E", "E 1F10101E10101F",
        "F 1F10101E101010", "G 0E11101711110F", "H 1111111F111111", "I 0E04040404040E", "J 0702020202120C", "K 11121418141211",
        "L 1010101010101F", "M 111B1515111111", "N 11111915131111", "O 0E11111111110E", "P 1E11111E101010", "Q 0E11111115120D",
        "R 1E11111E141211", "S 0F10100E01011E", "T 1F040404040404", "U 1111111111110E", "V 11111111110A04", "W 1111111515150A",
        "X 11110A040A1111", "Y 1111110A040404", "Z 1F01020408101F", "0 0E11131519110E", "1 040C040404040E", "2 0E11010204081F",
        "3 1F02040201110E", "4 02060A121F0202", "5 1F101E0101110E", "6 0608101E11110E", "7 1F010204080808", "8 0E11110E11110E",
        "9 0E11110F01020C", ". 00000000000010", ", 00000000080810", ": 00001000000010", "; 00000800080810", "! 10101010100010",
        "? 0E110102040004", "' 10100000000000", "\" 14140000000000", "( 04081010100804", ") 10080404040810", "/ 01010204081010",
        "% 18190204081303", "+ 0004041F040400", "& 0C12140815120D", "* 0004150E150400", "# 0A0A1F0A1F0A0A", "= 00001F001F0000",
        "_ 0000000000001F", "< 02040810080402", "> 08040201020408", "[ 1C10101010101C", "] 1C04040404041C", "$ 040F140E051E04",
        "@ 0E11171517100F", "\u00A9 0E111D191D110E",
        // glyphs 62..66, the accents (grave, acute, circumflex, tilde, diaeresis): 2 rows
        "` 0804", "` 0204", "` 040A", "` 0D16", "` 000A",
        // Cyrillic capitals with no Latin look-alike (on the sheet, used by mf_ru.fnt only):
        // BE GHE DE ZHE I SHORT-I EL PE EF TSE CHE SHA SHCHA HARD YERU SOFT E YU YA
        "  1F10101E11111E", "  1F101010101010", "  0E0A0A0A0A1F11", "  1515150E151515", "  11111315191111", "  0A041113151911",
        "  0F090909090911", "  1F111111111111", "  040E1515150E04", "  12121212121F01", "  1111110F010101", "  1515151515151F",
        "  15151515151F01", "  1808080E09090E", "  11111119151519", "  1010101E11111E", "  0E11010701110E", "  1215151D151512",
        "  0F11110F050911",
    };
    // ISO 8859-5 capitals, codes 176..207: the Latin look-alike, or ' ' for the next Cyrillic shape.
    // Code 161 (YO) uses 'E'.
    static final String RU = "A B  E 3  K MHO PCTY X          ";
    static final int CELLS = 24, SW = CELLS * 5, SH = 28; // the sheet: 24 x 4 cells of 5 x 7

    public static void main(String[] args) throws Exception {
        dir = Paths.get(args.length > 0 ? args[0] : "src/main/resources");
        Files.createDirectories(dir);
        makeFont();
        makePictures();
        // Sound placeholders: format 0, one track: a tempo, then after one beat the end of the track.
        byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 11,
            0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 96, (byte) 0xFF, 0x2F, 0 };
        for (String n : new String[] { "music", "whistle1", "whistle2", "crowd" }) write(n + ".mid", midi);
        makeTeams();
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(dir.resolve(name), data);
    }

    static void makeFont() throws IOException {
        byte[] sheet = new byte[SW * SH];
        int[][] rect = new int[GLYPHS.length][]; // x, y, width on the sheet
        byte[] mfb = new byte[256 + 67 * 6];
        Arrays.fill(mfb, 0, 256, (byte) 255);
        for (int g = 0; g < GLYPHS.length; g++) {
            char c = GLYPHS[g].charAt(0);
            String hex = GLYPHS[g].substring(2).trim();
            int cx = g % CELLS * 5, cy = g / CELLS * 7, used = 0, left = 0, right = 4, h = hex.length() / 2;
            for (int y = 0; y < h; y++) {
                int row = Integer.parseInt(hex.substring(2 * y, 2 * y + 2), 16);
                used |= row;
                for (int x = 0; x < 5; x++) if ((row & 0x10 >> x) != 0) sheet[(cy + y) * SW + cx + x] = 1;
            }
            if (g < 62 && !Character.isDigit(c)) {
                while ((used & 0x10 >> left) == 0) left++;
                while ((used & 0x10 >> right) == 0) right--;
            }
            rect[g] = new int[] { cx + left, cy, right - left + 1 };
            if (g >= 67) continue;
            // w, h, x, y, 0, y offset: the game draws the top at textY + 11 - y offset, so capitals
            // fill textY + 6 .. textY + 12 and accents sit on textY + 3 .. textY + 4.
            byte[] rec = { (byte) (right - left + 1), (byte) h, (byte) (cx + left), (byte) cy, 0, (byte) (g < 62 ? 5 : 8) };
            System.arraycopy(rec, 0, mfb, 256 + g * 6, 6);
            if (g < 62) mfb[c] = mfb[Character.toLowerCase(c)] = (byte) g;
        }
        mfb[145] = mfb[146] = mfb['\'']; // Windows-1252 quotes and dashes
        mfb[147] = mfb[148] = mfb['"'];
        mfb[150] = mfb[151] = mfb['-'];
        write("mfb", mfb);

        // BitmapFont form, glyphs on the same sheet. Top = 10 + textY - 7 + bearing 0 + baseline 3.
        ByteArrayOutputStream fnt = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(fnt);
        d.write(new byte[] { 0, 3, 33 });
        for (int code = 161, next = 67; code < 208; code = code == 161 ? 176 : code + 1) {
            char look = code == 161 ? 'E' : RU.charAt(code - 176);
            int g = look == ' ' ? next++ : 0;
            while (look != ' ' && GLYPHS[g].charAt(0) != look) g++;
            d.writeLong((long) code << 48 | (long) rect[g][0] << 40 | (long) rect[g][1] << 32
                | (long) rect[g][2] << 24 | 7L << 16 | 1L << 8);
        }
        write("mf_ru.fnt", fnt.toByteArray());
        write("font_ru.fnt", fnt.toByteArray());

        // mf.png: index 0 transparent, index 1 ink. mfpal.bin: where the PLTE data starts (after the
        // signature, IHDR and the PLTE length and type), its length with the CRC, then 3 palettes.
        int[][] pals = { { 0xFFFFFF, 0x101010 }, { 0, 0xFFFFFF }, { 0, 0xFFFFC0 } };
        byte[] png = png(SW, SH, pals[0], sheet, true);
        if (png.length > 1034) throw new IllegalStateException("mf.png is over 1034 bytes");
        write("mf.png", png);
        int len = 3 * 2 + 4, at = 8 + 25 + 8;
        byte[] pal = new byte[8 + 3 * len];
        pal[0] = (byte) at;
        pal[4] = (byte) len;
        for (int p = 0; p < 3; p++) System.arraycopy(chunk("PLTE", plte(pals[p])), 8, pal, 8 + p * len, len);
        write("mfpal.bin", pal);

        // accents.bin, bytes 192..252: the base letter, then the accent (0 grave .. 4 diaeresis).
        // Letters with none of the five (A-ring, AE, C-cedilla, eth, times, O-slash, thorn, sharp s,
        // and divide as '-' with two dots) get a near one.
        String base = "AAAAAAACEEEEIIIIDNOOOOOXOUUUUYPS" + "aaaaaaaceeeeiiiidnooooo-ouuuu";
        String mark = "01234200012401240301234410124100" + "01234200012401240301234410124";
        byte[] acc = new byte[122];
        for (int i = 0; i < 61; i++) {
            acc[2 * i] = (byte) base.charAt(i);
            acc[2 * i + 1] = (byte) (mark.charAt(i) - '0');
        }
        write("accents.bin", acc);
    }

    static void makePictures() throws IOException {
        write("bg.png", png(128, 110, new int[] { 0xDCE4EE }, new byte[128 * 110], false));
        write("divider.png", png(104, 1, new int[] { 0x909090 }, new byte[104], false));

        // Scroll arrows, 5 x 5 frames: left, right, up, down. The game turns them 90 degrees clockwise
        // (TRANS_ROT90) as it draws them, so each is stored turned counter-clockwise.
        String arrows = ".............#..#..." + "#####..#....##..##.." + ".###..###..###..###."
            + "..#..#####..##..##.." + ".............#..#...";
        byte[] ar = new byte[100];
        for (int i = 0; i < 100; i++) ar[i] = (byte) (arrows.charAt(i) == '#' ? 1 : 0);
        write("arrows.png", png(20, 5, new int[] { 0, 0x203070 }, ar, true));
        write("arrows.bin", new byte[] { 5, 5, 0, 0, 5, 5, 5, 0, 5, 5, 10, 0, 5, 5, 15, 0 });

        // The pitch behind the formation, 44 x 98, striped green, own goal at the bottom.
        int w = 44;
        byte[] sp = new byte[w * 98];
        for (int y = 8; y < 98; y += 16) box(sp, w, 0, y, w, Math.min(8, 98 - y), 1);
        frame(sp, w, 1, 3, 42, 92);            // touch and goal lines
        box(sp, w, 1, 48, 42, 1, 2);           // halfway line
        for (int y = 0; y < 98; y++)           // centre circle
            for (int x = 0; x < w; x++) if (Math.abs(Math.hypot(x - 21.5, y - 48.5) - 6) < 0.5) sp[y * w + x] = 2;
        for (int e = 0; e < 2; e++) {
            frame(sp, w, 10, e == 0 ? 3 : 84, 24, 11);   // penalty area
            frame(sp, w, 16, e == 0 ? 3 : 90, 12, 5);    // goal area
            frame(sp, w, 17, e == 0 ? 0 : 94, 10, 4);    // goal
            box(sp, w, 21, e == 0 ? 10 : 87, 2, 1, 2);   // penalty spot
        }
        write("sp", png(w, 98, new int[] { 0x2E8B3C, 0x35994A, 0xFFFFFF }, sp, false));

        // The badge, 22 x 22: a ball, white with a black rim and patches.
        byte[] ball = new byte[22 * 22];
        for (int i = 0; i < ball.length; i++) {
            double dx = i % 22 - 10.5, dy = i / 22 - 10.5, r = Math.hypot(dx, dy);
            boolean patch = r < 3.3;
            for (int k = 0; k < 5; k++)
                patch |= Math.hypot(dx - 9 * Math.cos(1.2566 * k - 1.5708), dy - 9 * Math.sin(1.2566 * k - 1.5708)) < 2.8;
            ball[i] = (byte) (r >= 10.8 ? 0 : r >= 9.6 || patch ? 2 : 1);
        }
        write("mea.png", png(22, 22, new int[] { 0, 0xFFFFFF, 0x202020 }, ball, true));

        // Figures, 20 x 28 each: 0 a computer, 1 a human player, 2 the same as 1. Boxes: x, y, w, h, colour.
        byte[] u = new byte[60 * 28];
        boxes(u, 60, 0, 1, 2, 18, 14, 1, 3, 4, 14, 10, 3, 8, 16, 4, 3, 2, 5, 19, 10, 2, 2, 1, 23, 18, 4, 2);
        for (int x = 2; x < 18; x += 2) box(u, 60, x, 24, 1, 1, 1); // keys
        for (int o = 20; o < 60; o += 20) {
            for (int i = 0; i < 200; i++) if (Math.hypot(i % 20 - 9.5, i / 20 - 4.5) < 4.2) u[i / 20 * 60 + o + i % 20] = 4;
            boxes(u, 60, o, 5, 9, 10, 9, 5, 2, 10, 16, 7, 5, 2, 17, 3, 2, 4, 15, 17, 3, 2, 4, // shirt, arms, hands
                5, 18, 10, 3, 6, 6, 21, 3, 5, 4, 11, 21, 3, 5, 4, 5, 26, 4, 2, 1, 11, 26, 4, 2, 1); // shorts, legs, boots
        }
        write("user.png", png(60, 28, new int[] { 0, 0x303030, 0x909090, 0x60A0E0, 0xF0C090, 0x2050C0, 0xFFFFFF }, u, true));
        write("user.bin", new byte[] { 20, 28, 0, 0, 20, 28, 20, 0, 20, 28, 40, 0 });
    }

    static void boxes(byte[] p, int w, int dx, int... v) {
        for (int i = 0; i < v.length; i += 5) box(p, w, dx + v[i], v[i + 1], v[i + 2], v[i + 3], v[i + 4]);
    }

    static void box(byte[] p, int w, int x, int y, int bw, int bh, int c) {
        for (int j = y; j < y + bh; j++) for (int i = x; i < x + bw; i++) p[j * w + i] = (byte) c;
    }

    static void frame(byte[] p, int w, int x, int y, int bw, int bh) { // white outline
        boxes(p, w, x, 0, y, bw, 1, 2, 0, y + bh - 1, bw, 1, 2, 0, y, 1, bh, 2, bw - 1, y, 1, bh, 2);
    }

    // An indexed-colour PNG (rows unfiltered); with clear, palette index 0 is fully transparent.
    static byte[] png(int w, int h, int[] pal, byte[] pix, boolean clear) throws IOException {
        int depth = pal.length <= 2 ? 1 : pal.length <= 4 ? 2 : 4; // up to 16 colours
        int stride = (w * depth + 7) / 8 + 1;
        byte[] raw = new byte[stride * h];
        for (int i = 0; i < w * h; i++) {
            int bit = i % w * depth;
            raw[i / w * stride + 1 + bit / 8] |= (byte) (pix[i] << 8 - depth - bit % 8);
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION))) {
            z.write(raw);
        }
        byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, (byte) depth, 3, 0, 0, 0 };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
        out.write(chunk("IHDR", ihdr));
        out.write(chunk("PLTE", plte(pal)));
        if (clear) out.write(chunk("tRNS", new byte[] { 0 }));
        out.write(chunk("IDAT", idat.toByteArray()));
        out.write(chunk("IEND", new byte[0]));
        return out.toByteArray();
    }

    static byte[] plte(int[] pal) {
        byte[] b = new byte[pal.length * 3];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (pal[i / 3] >> 16 - 8 * (i % 3));
        return b;
    }

    static byte[] chunk(String type, byte[] data) { // length, type, data, CRC of type and data
        int n = data.length;
        byte[] c = new byte[12 + n];
        putInt(c, 0, n);
        System.arraycopy(type.getBytes(), 0, c, 4, 4);
        System.arraycopy(data, 0, c, 8, n);
        CRC32 crc = new CRC32();
        crc.update(c, 4, 4 + n);
        putInt(c, 8 + n, (int) crc.getValue());
        return c;
    }

    static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> 24 - 8 * i);
    }

    // Teams: name, code, five strengths in hex (defence .. attack).
    static final String[] TEAMS = { "Brazil", "Germany", "Italy", "France", "Argentina", "England", "Spain",
        "Netherlands", "Portugal", "Mexico", "Sweden", "Czech Republic", "USA", "Japan", "Nigeria", "Australia" };
    static final String CODES = "BRAGERITAFRAARGENGESPNEDPORMEXSWECZEUSAJPNNGAAUS";
    static final String ZONES = "CCDEE DCCCC EDCBB CCDCC CBCDD BBCBC BBCCB ABCCC AABCB 99AA9 A9999 99AA9 88887 77887 77889 77777";
    // Position labels: a 4-4-2 eleven, then a keeper, a defender, a midfielder and a striker.
    static final int[] LABELS = { 0, 1, 2, 2, 3, 5, 6, 6, 7, 9, 9, 0, 2, 6, 9 };
    // By kind (keeper, defender, midfielder, striker): the zone it plays in, then the change to its
    // rating for speed, shooting, passing, tackling, stamina, keeping.
    static final int[][] KIND = { { 0, -3, -6, -3, -5, -2, 1 }, { 1, -1, -4, -2, 1, 0, -9 },
        { 2, 0, -2, 1, -2, 1, -9 }, { 4, 1, 1, -2, -5, -1, -9 } };
    // Invented surnames are made of two of these and an ending.
    static final String[] SYL = { "zor", "kel", "vax", "bru", "dil", "omb", "tuv", "yar", "pex", "lom",
        "fin", "gra", "sko", "wen", "hob", "jux", "nav", "quel", "rit", "sab", "tel", "uko", "vim", "zan" };
    static final String[] END = { "", "a", "o", "in", "er", "as", "ek", "u" };

    static void makeTeams() throws IOException {
        byte[] t = new byte[24 + 16 * 360];
        t[17] = 16;
        Random rnd = new Random(2008);
        for (int i = 0; i < 16; i++) {
            int o = 24 + 360 * i;
            put(t, o, TEAMS[i]);
            for (int z = 0; z < 5; z++) t[o + 22 + z] = (byte) zone(i, z);
            put(t, o + 27, CODES.substring(3 * i, 3 * i + 3));
            Set<String> used = new HashSet<>();
            for (int p = 0; p < 15; p++) {
                int q = o + 30 + 22 * p, label = LABELS[p];
                String name;
                do {
                    name = SYL[rnd.nextInt(SYL.length)] + SYL[rnd.nextInt(SYL.length)] + END[rnd.nextInt(END.length)];
                } while (!used.add(name));
                put(t, q, Character.toUpperCase(name.charAt(0)) + name.substring(1)); // at most 12 letters
                t[q + 17] = (byte) label;
                int[] k = KIND[label == 0 ? 0 : label <= 3 ? 1 : label <= 8 ? 2 : 3];
                int base = zone(i, k[0]) - (p >= 11 ? 2 : 1); // substitutes a little weaker
                int[] r = new int[6];
                for (int s = 0; s < 6; s++) r[s] = Math.max(1, Math.min(15, base + k[s + 1] + rnd.nextInt(3) - 1));
                for (int s = 0; s < 3; s++) t[q + 18 + s] = (byte) (r[2 * s] << 4 | r[2 * s + 1]);
            }
        }
        write("International", t);
    }

    static int zone(int team, int z) {
        return Character.digit(ZONES.charAt(6 * team + z), 16);
    }

    static void put(byte[] b, int at, String s) {
        byte[] a = s.getBytes();
        System.arraycopy(a, 0, b, at, a.length);
    }
}
