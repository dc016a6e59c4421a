/*
 * Holds the program's shared static state (both sides' player arrays, the team rows, final goals,
 * the current state and keys) and the helpers the screens call: resource and image loading, a
 * linear congruential random generator, an integer square root, table-driven arc tangent and sine,
 * line intersection, palette swapping and sprite drawing. The constructor must run first, because
 * loadTeam, applyFormation and finishMatch index the arrays it allocates. buildAtanTable must run
 * before arcTangent, which returns 0 while the table is missing. Helpers with a rotate flag map
 * portrait coordinates onto the screen turned a quarter turn, 176 pixels across.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Assets implements SharedConstants {
    /**
     * Generator state kept in 64 bits; the product is never reduced, so it wraps only on long
     * overflow, and nextRandom returns its bits 16 to 47.
     */
    private static long randomSeed;
    public static MIDlet midlet;
    /**
     * Eight blocks of 64 entries, one for each combination of dx sign, dy sign and which of the
     * two is larger, then eight entries from index 512 for exact diagonals.
     */
    private static byte[] atanTable;

    // Side 0 is the user's team: [32] state, [34] skill in the low byte, [36] squad index
    public static int[][][] playerStats;
    // [side][8] goals; [2][9 + 2i], [2][10 + 2i] spot i of the formation last applied (16.16)
    public static int[][] teamState;
    public static int[] goals;
    public static int matchTime;
    public static int state;
    public static int gameState;
    public static int loadStep;
    public static int loadTarget;
    public static int keyState;
    public static boolean keyPressed;
    public static boolean newMatch;
    public static int controlledSide;
    public static Image cachedImage;
    /**
     * The side, 0 or 1, whose goals finishMatch and the scoreboard put first.
     */
    static int userSide;

    // Players in each line of a formation, defence first; the goalkeeper is not counted
    private static final byte[][] formations = {
            {4, 4, 2}, {4, 3, 3}, {3, 5, 2}, {4, 5, 1}, {5, 3, 2},
            {3, 4, 3}, {5, 4, 1}, {4, 2, 4}, {4, 1, 3, 2}
    };

    /**
     * Allocates 2 sides of 11 players with 37 ints each and three team rows of 31; row 2 holds the
     * 11 formation spots at 9 to 30, since 10 + 2 × 10 = 30.
     */
    public Assets(MIDlet host) {
        midlet = host;
        playerStats = new int[2][11][37];
        teamState = new int[3][31];
        goals = new int[2];
    }

    /**
     * Resetting loadStep lets the new state's step-by-step loading, and the loading bar drawn from
     * it, begin at zero.
     */
    public static void setState(int s) {
        state = s;
        loadStep = 0;
    }

    public static void vibrate(int ms) {
        if (TournamentScreen.vibrationOn == 1) FIFA2008.display.vibrate(ms);
    }

    /**
     * Clears both sides' goal counters at [8]; mode 3 leaves gameState as it is, and any other
     * mode sets it to 3.
     */
    public static void setupMatch(int mode, int side) {
        userSide = side;
        teamState[0][8] = 0;
        teamState[1][8] = 0;
        if (mode != 3) gameState = 3;
    }

    // The starting eleven of slotOrder: squad index, skill from the six ratings, state
    public static void loadTeam(byte[] data, int team, byte[] order, int side, boolean reset) {
        // The six ratings are the nibbles of bytes 18 to 20 of the player's record, 0 to 15 each,
        // so skill runs 0 to 90; bytes 0x9A, 0x78, 0x56 give 9 + 10 + 7 + 8 + 5 + 6 = 45.
        for (int i = 0; i < 11; i++) {
            int[] p = playerStats[side][i];
            // Records are a 24-byte header, 360 bytes a team, a 30-byte team header, then 22 bytes
            // a player; team 2, squad index 5 starts at 24 + 720 + 30 + 110 = 884.
            int at = 24 + team * 360 + 30 + order[i] * 22;
            int skill = 0;
            for (int r = 18; r < 21; r++) skill += (data[at + r] >> 4 & 15) + (data[at + r] & 15);
            // Only the low byte is replaced, so anything stored above it in [34] survives; the sum
            // of at most 90 always fits.
            p[34] = p[34] & ~0xff | skill;
            p[36] = order[i];
            // With reset false, [32] keeps its value from before.
            if (reset) p[32] = 0;
        }
    }

    /**
     * Stores each spot shifted to 16.16; Match.spot reads them back as 8.8 for side 0 once [10],
     * the goalkeeper's y of 6, is nonzero.
     */
    public static void applyFormation(int f) {
        for (int i = 0; i < 11; i++) {
            int[] spot = formationSpot(f, i);
            teamState[2][9 + i * 2] = spot[0] << 16;
            teamState[2][10 + i * 2] = spot[1] << 16;
        }
    }

    public static void fillFormation(int f, byte[] labels) {
        // labels needs room for at least 11 bytes.
        for (int i = 0; i < 11; i++) labels[i] = (byte) formationSpot(f, i)[2];
    }

    // Player i's spot in formation f on the 96 x 160 pitch, y from the own goal line, and his
    // position label: 0 goalkeeper, 1..3 defence right to left, 4 holding, 5..7 midfield, 9 attack
    static int[] formationSpot(int f, int i) {
        byte[] lines = formations[f];
        if (i == 0) return new int[] {48, 6, 0};
        int line = 0;
        for (i--; i >= lines[line]; line++) i -= lines[line];
        int n = lines[line];
        // Spreads the n players of a line evenly across the width with index 0 at the high-x end;
        // n = 4, index 1 gives 96 - 96 × 3 / 8 = 60.
        int x = 96 - 96 * (2 * i + 1) / (2 * n);
        // The first line sits at y 30 and the last at 120, any others evenly between; a 4-4-2
        // gives 30, 75 and 120.
        int y = 30 + line * 90 / (lines.length - 1);
        int centre = line == 0 ? 2 : line == lines.length - 1 ? 9 : line == 1 && lines.length == 4 ? 4 : 6;
        // Only lines of four or more get outer labels (2 becomes 1 and 3, 6 becomes 5 and 7), so a
        // back three are all labelled 2, and the attack and holding labels never change.
        if (n >= 4 && centre != 9 && centre != 4) {
            if (i == 0) centre--;
            if (i == n - 1) centre++;
        }
        return new int[] {x, y, centre};
    }

    // Goals as home, away
    public static void finishMatch(boolean left) {
        goals[0] = teamState[userSide][8];
        goals[1] = teamState[1 - userSide][8];
    }

    /**
     * Reads until length bytes have arrived or the stream ends; on an early end the rest of dest
     * keeps its contents, and an exception inside the loop ends it without being passed on.
     */
    private static void readFully(InputStream input, byte[] dest, int offset, int length) throws Exception {
        int n = length;
        int pos = offset;
        try {
            while (n > 0) {
                int read = input.read(dest, pos, n);
                if (read < 0) return;
                pos += read;
                n -= read;
            }
        } catch (Exception e) {}
    }

    /**
     * The array is always size bytes, whatever the resource's real length; a missing resource
     * makes the read and then the close throw, so null comes back.
     */
    public static byte[] loadResource(String name, int size) {
        byte[] result = null;
        try {
            InputStream stream = midlet.getClass().getResourceAsStream(name);
            result = new byte[size];
            readFully(stream, result, 0, size);
            stream.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With rotate, the destination becomes (176 - y - h, x) and the transform turns a quarter:
     * TRANS_NONE to TRANS_ROT90, TRANS_ROT180 to TRANS_ROT270, TRANS_MIRROR to TRANS_MIRROR_ROT90,
     * any other to TRANS_NONE; anchor 20 is TOP | LEFT.
     */
    public static void drawTransformedRegion(Graphics g, Image img,
                                             int x, int y, int w, int h,
                                             int regionX, int regionY,
                                             int transform, boolean rotate) {
        int transformMode = 0;
        if (rotate) {
            if (transform == 0) transformMode = 5;
            else if (transform == 3) transformMode = 6;
            else if (transform == 2) transformMode = 7;
            g.drawRegion(img, regionX, regionY, w, h, transformMode, 176 - y - h, x, 20);
        } else {
            g.drawRegion(img, regionX, regionY, w, h, transform, x, y, 20);
        }
    }

    /**
     * Starts from a fixed seed and advances 0 to 255 steps by the clock's low byte, so a run
     * begins at one of 256 points of the same sequence.
     */
    public static void seedRandom() {
        randomSeed = -739132197L;
        for (int i = (int) System.currentTimeMillis() & 255; i > 0; i--)
            nextRandom();
    }

    public static int nextRandom() {
        // Multiplier 1103515245 and increment 12345; the result can be negative, and Match.random
        // masks it to 15 bits before its remainder.
        randomSeed = randomSeed * 1103515245L + 12345L;
        return (int) (randomSeed >> 16);
    }

    /**
     * Newton's iteration from x downwards, stopping once the guess stops falling; 100 gives 50,
     * 26, 14, 10, 10, so 10, the floor of the root. Zero or negative input returns 1, which keeps
     * Match.distance at 16 or more, so its callers never divide by zero.
     */
    public static int isqrt(int x) {
        if (x <= 0) return 1;
        int guess = x;
        int prev;
        do {
            prev = guess;
            guess = (guess + x / guess) >> 1;
        } while (guess < prev && guess > 0);
        return guess;
    }

    public static void buildAtanTable() {
        atanTable = new byte[520];
        // The 32-byte resource's last eight bytes become the diagonal entries 512 to 519.
        byte[] data = loadResource("/atan.bin", 32);
        System.arraycopy(data, 24, atanTable, 512, 8);

        // Each of the 8 rows is a start value and step, expanded by the bit mask at bytes 16..23
        int offset = 0;
        for (int row = 0; row < 16; row += 2) {
            fillAtanRow(data, data[row], offset, data[row + 1]);
            offset += 64;
        }
        System.gc();
    }

    /**
     * Writes 64 entries, adding delta after each entry whose mask bit is set, reading from bit 7
     * of byte 16 downwards; start 0, step 1 and a first mask byte of 0xA0 give 0, 1, 1, 2. start
     * and delta are signed bytes.
     */
    private static void fillAtanRow(byte[] data, int start, int offset, int delta) {
        int value = start;
        int byteIdx = 16;
        int bitIdx = 7;
        for (int i = 0; i < 64; i++) {
            atanTable[i + offset] = (byte) value;
            if ((data[byteIdx] & 1 << bitIdx) != 0) value += delta;
            bitIdx--;
            if (bitIdx < 0) {
                bitIdx = 7;
                byteIdx++;
            }
        }
    }

    public static int arcTangent(int dx, int dy) {
        try {
            // Octant bits select a 64-entry block of the table
            int code = 0;
            // Code bits: 256 for dx below 0, 128 for dy below 0, and 64 when dy is the smaller,
            // after which the two are swapped so dy is the larger.
            if (dx < 0) {
                code = 256;
                dx = -dx;
            }
            if (dy < 0) {
                code |= 128;
                dy = -dy;
            }
            // code >> 6 is 0, 2, 4 or 6 here, so only the even diagonal entries are read; this
            // also catches dx = dy = 0.
            if (dx == dy) return atanTable[512 + (code >> 6)] & 255;
            if (dy < dx) {
                code |= 64;
                int tmp = dx;
                dx = dy;
                dy = tmp;
            }
            if (dy == 0) return atanTable[code] & 255;
            // The smaller over the larger in 1/64 steps, 0 to 63; dx -40, dy 10 gives code 320
            // after the swap and ratio 640 / 40 = 16, so entry 336.
            int ratio = (dx << 6) / dy;
            return atanTable[ratio + code] & 255;
        } catch (Exception e) {
            // Before buildAtanTable has run, the table lookup throws and 0 is returned.
            return 0;
        }
    }

    /**
     * Builds 256 entries in 16.16: the 64 little-endian 16-bit values fill 0 to 63, entry 64 is 1
     * << 16, entries 65 to 127 mirror the first ones so table[64 + k] = table[64 - k], and 128 to
     * 255 repeat 0 to 127 negated.
     */
    public static int[] buildSinTable() {
        int[] table = new int[256];
        byte[] data = loadResource("/sintab.bin", 128);
        int outPos = 0;
        for (int pass = 0; pass < 2; pass++) {
            int delta = 2;
            int inPos = 0;
            int byteIdx = 0;
            while (inPos < 128) {
                int value;
                // At the midpoint delta turns to -2 while byteIdx stands at 128, so entry 65 reads
                // bytes 126 and 127 and entry 127 reads bytes 2 and 3.
                if (inPos == 64) {
                    value = 1 << 16;
                    delta = -delta;
                } else {
                    value = (data[byteIdx + 0] & 255) | ((data[byteIdx + 1] & 255) << 8);
                }
                if (pass == 1) value = -value;
                table[outPos++] = value;
                inPos++;
                byteIdx += delta;
            }
        }
        System.gc();
        return table;
    }

    /**
     * Points 0 and 1 define the first line, 2 and 3 the second; the crossing lies at fraction
     * numer / denom along the first, in 1/256 steps, and is not limited to the segments. Parallel
     * lines give denom 0 and false. (0,0)-(10,0) against (5,-5)-(5,5): denom 100, numer 50, ratio
     * 128, result (5, 0).
     */
    public static boolean intersectLines(int[][] segments, int[] result) {
        int denom = (segments[3][1] - segments[2][1]) * (segments[1][0] - segments[0][0])
                - (segments[3][0] - segments[2][0]) * (segments[1][1] - segments[0][1]);
        int numer = (segments[3][0] - segments[2][0]) * (segments[0][1] - segments[2][1])
                - (segments[3][1] - segments[2][1]) * (segments[0][0] - segments[2][0]);
        if (denom == 0) return false;
        int ratio = (numer << 8) / denom;
        result[0] = segments[0][0] + ((ratio * (segments[1][0] - segments[0][0])) >> 8);
        result[1] = segments[0][1] + ((ratio * (segments[1][1] - segments[0][1])) >> 8);
        return true;
    }

    /**
     * Bytes 0-1 of palettes give the PNG offset to patch and bytes 4-5 the palette size, both
     * little-endian; palette k starts at 8 + size × k and is written into png in place, so the
     * buffer keeps the last palette used. Palette 2 of size 48 is copied from byte 104.
     */
    public static Image imageFromBuffer(byte[] png, byte[] palettes, int length, int palette) {
        int paletteLength = (palettes[4] & 255) | ((palettes[5] & 255) << 8);
        int palettePos = (palettes[0] & 255) | ((palettes[1] & 255) << 8);
        System.arraycopy(palettes, 8 + paletteLength * palette, png, palettePos, paletteLength);
        return Image.createImage(png, 0, length);
    }

    public static byte[] loadDecodedBytes(String name, int size) {
        byte[] raw = loadResource(name, size);
        return decodeOffsets(raw);
    }

    // Replaces each frame's table entry with the absolute offset of its data
    private static byte[] decodeOffsets(byte[] data) {
        // The frame count sits at bytes 1 and 2, the table of two bytes a frame at 4, and the
        // records follow the table.
        int count = (data[1] & 255) | ((data[2] & 255) << 8);
        int pos = 4 + (count << 1);
        for (int i = 0; i < count; i++) {
            // A record with bit 7 set is a 4-byte reference to another record; any other takes 2
            // bytes plus 6 for each part in its low six bits. With three frames the first record
            // starts at 10, and one of 2 parts ends at 24.
            if ((data[0 + pos] & 128) != 0) {
                data[4 + (i << 1) + 0] = (byte) (pos & 255);
                data[4 + (i << 1) + 1] = (byte) ((pos >> 8) & 255);
                pos += 4;
            } else {
                int entrySize = 2 + (data[0 + pos] & 63) * 6;
                data[4 + (i << 1) + 0] = (byte) (pos & 255);
                data[4 + (i << 1) + 1] = (byte) ((pos >> 8) & 255);
                pos += entrySize;
            }
        }
        return data;
    }

    public static void drawSpriteFrame(Graphics g, Image[] sheets, byte[] data,
                                       int frame, int screenX, int screenY, boolean rotate) {
        int entryOffset = 4 + frame * 2;
        // The table must already hold absolute offsets, as decodeOffsets leaves them.
        int partOffset = ((data[entryOffset + 1] & 255) << 8) | ((data[entryOffset + 0] & 255) << 0);
        byte partCount = data[partOffset + 0];
        byte baseFlags = data[partOffset + 1];
        int flipX = 0;
        // A referencing record keeps its own flip bit (6) and x adjustment (byte 1) but draws the
        // parts of the record its bytes 2 and 3 point to.
        if ((partCount & 128) != 0) {
            if ((partCount & 64) != 0) flipX = 1;
            partOffset = ((data[partOffset + 3] & 255) << 8) | (data[partOffset + 2] & 255);
            partCount = data[partOffset + 0];
        }
        partOffset += 2;
        int total = partCount & 63;
        int pos = partOffset;
        for (int i = 0; i < total; i++) {
            int srcW = data[pos + 0] & 255;
            int srcH = data[pos + 1] & 255;
            int imgW = data[pos + 2] & 127;
            int imgH = data[pos + 3] & 127;
            int offX = data[pos + 4];
            int offY = data[pos + 5];
            // Each 6-byte part holds source x and y, width and height in 7 bits, and signed x and
            // y offsets; the high bit of the width byte adds 2 and that of the height byte 1,
            // choosing sheet 0 to 3.
            int sheetIdx = ((data[pos + 2] & 128) >> 6) | ((data[pos + 3] & 128) >> 7);
            // Flipped parts are mirrored and placed with the offsets taken the other way, x =
            // screenX - width - offX + byte 1; rotate uses the quarter-turn mapping of
            // drawTransformedRegion. The clip is reset to 176 x 206 before each part.
            if (flipX != 0) {
                g.setClip(0, 0, 176, 206);
                if (rotate)
                    g.drawRegion(sheets[sheetIdx], srcW, srcH, imgW, imgH, 7, 176 - (screenY + offY) - imgH, screenX - imgW - offX + baseFlags, 20);
                else
                    g.drawRegion(sheets[sheetIdx], srcW, srcH, imgW, imgH, 2, screenX - imgW - offX + baseFlags, screenY + offY, 20);
            } else {
                g.setClip(0, 0, 176, 206);
                if (rotate)
                    g.drawRegion(sheets[sheetIdx], srcW, srcH, imgW, imgH, 5, 176 - (screenY + offY) - imgH, screenX + offX - baseFlags, 20);
                else
                    g.drawRegion(sheets[sheetIdx], srcW, srcH, imgW, imgH, 0, screenX + offX - baseFlags, screenY + offY, 20);
            }
            pos += 6;
        }
    }

    public static Image createImageFromBytes(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static Image passThrough(Image img) {
        return img;
    }

    public static Image loadImageLogged(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With useClip the region is drawn turned a quarter at (destX, destY - originX), moved by
     * originY - height when the anchor includes TOP and originY is nonzero. Otherwise a clip of
     * width x height at the destination less the origin shows only the region, and the whole image
     * is drawn shifted by the source position; source (20, 10) to destination (50, 40) draws the
     * image at (30, 30). The clip stays set afterwards.
     */
    public static void drawClipped(Graphics g, Image img, int srcX, int srcY,
                                   int width, int height, int originX, int originY,
                                   int destX, int destY, int anchor, boolean useClip) {
        if (useClip) {
            int adjustedX = destX;
            if ((anchor & 16) != 0 && originY != 0) adjustedX += originY - height;
            g.drawRegion(img, srcX, srcY, width, height, 5, adjustedX, destY - originX, anchor);
        } else {
            int clipX = destX - originX;
            int clipY = destY - originY;
            g.setClip(clipX, clipY, width, height);
            g.drawImage(img, clipX - srcX, clipY - srcY, anchor);
        }
    }

    /**
     * The 6-byte record holds signed width and height, unsigned source x and y, and signed origin
     * x and y; the origin is used only when flags is 6, and 0, 0 otherwise.
     */
    public static void drawPackedSprite(Graphics g, Image img, byte[] data,
                                        int offset, int flags, int destX, int destY,
                                        int anchor, boolean useClip) {
        if (flags == 6) {
            drawClipped(g, img, data[offset + 2] & 255, data[offset + 3] & 255,
                    data[offset + 0], data[offset + 1],
                    data[offset + 4], data[offset + 5],
                    destX, destY, anchor, useClip);
        } else {
            drawClipped(g, img, data[offset + 2] & 255, data[offset + 3] & 255,
                    data[offset + 0], data[offset + 1],
                    0, 0, destX, destY, anchor, useClip);
        }
    }

}
