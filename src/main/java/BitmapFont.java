/*
 * Renders text from one atlas image, using a glyph table read from a stream. load fills an array
 * of packed 64-bit glyph records plus a baseline. indexOf binary-searches that array by code
 * point. charWidth uses the found record to give an advance, and drawChar uses it to cut that
 * glyph's rectangle out of the atlas. load must run before the other methods, since they all read
 * glyphData.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * One packed record per glyph, in ascending code-point order as the binary search in indexOf
     * requires: bits 48–63 code point, 40–47 and 32–39 unsigned atlas X and Y, then signed bytes
     * for width, height, spacing and bearing.
     */
    private long[] glyphData;
    private int baseline;

    public final void load(InputStream inputStream) {
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            // The first header byte is read and discarded; the baseline follows as a signed byte.
            dis.readByte();
            baseline = dis.readByte();
            // Read unsigned, so the table holds 0 to 255 glyphs.
            int glyphCount = dis.readUnsignedByte();
            System.out.println("baseline = "+baseline);
            
            glyphData = new long[glyphCount];
            for (int i = 0; i < glyphCount; i++) {
                glyphData[i] = dis.readLong();
            }

            dis.close();
        } catch (IOException ioe) {
        }
    }

    public final int charWidth(char ch) {
        int i = indexOf(ch);
        if (i == -1) {
            return 0;
        }

        long glyph = glyphData[i];
        // The advance is glyph width plus spacing; for example, width 5 and spacing 1 move the pen
        // 6 pixels.
        return getWidth(glyph) + getSpacing(glyph);
    }

    private int widthAt(int index) {
        if (index == -1) {
            return 0;
        }

        long glyph = glyphData[index];
        return getWidth(glyph) + getSpacing(glyph);
    }

    /**
     * Returns the array index of the glyph for ch, or -1 when the table has none.
     */
    private int indexOf(char ch) {
        int left = 0;
        int right = glyphData.length - 1;
        char c = ch;
        // Before lookup, 241 is replaced by 161 and codes 208–239 are moved down by 32 (210 looks
        // up 178), so these characters reuse the glyphs stored under the lower codes.
        if (c == 241) {
            c = 161;
        }
        if (c >= 208 && c <= 239) {
            c -= 32;
        }
        if (c < getCodePoint(glyphData[left])
                || c > getCodePoint(glyphData[right])) {
            return -1;
        }
        // The last element is checked up front because the floored midpoint never lands on right.
        if (getCodePoint(glyphData[right]) == c) {
            return right;
        }
        int pivot = (left + right) / 2;
        while (getCodePoint(glyphData[pivot]) != c) {
            if (getCodePoint(glyphData[pivot]) > c) {
                right = pivot;
            } else {
                left = pivot;
            }
            pivot = (left + right) / 2;
            // Once left and right are adjacent, the midpoint stays on left; if neither end
            // matches, the character is absent and the search stops with -1.
            if ((right - left) <= 1) {
                if (getCodePoint(glyphData[right]) != c
                        && getCodePoint(glyphData[left]) != c) {
                    pivot = -1;
                    break;
                }
            }
        }
        return pivot;
    }

    public final int drawChar(Graphics g, Image image, char ch, int x, int y) {
        int i = indexOf(ch);
        if (i != -1) {
            long glyph = glyphData[i];

            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // The caller's clip is replaced by the full 128x160 area, so the glyph rectangle below
            // is not narrowed by it.
            g.setClip(0, 0, 128, 160);

            // Limits drawing to the glyph's cell: its top is y minus height plus bearing, shifted
            // by the font baseline.
            g.clipRect(x, y - getHeight(glyph) + getBearing(glyph) + baseline, getWidth(glyph), getHeight(glyph));
            // The whole atlas is drawn shifted left and up by the glyph's atlas position, so only
            // that glyph falls inside the clip set above.
            g.drawImage(image,
                    (x - getOffsetX(glyph)),
                    (y - getHeight(glyph) + getBearing(glyph)) - getOffsetY(glyph) + baseline,
                    Graphics.TOP | Graphics.LEFT);

            // Restores the clip saved on entry, so callers keep their own clip after each
            // character.
            g.setClip(clipX, clipY, clipW, clipH);

            return widthAt(i);
        }
        return 0;
    }

    /**
     * The top 16 bits cast to char give an unsigned code point from 0 to 65535.
     */
    private static int getCodePoint(long data) {
        return (char) (data >> 48);
    }

    private static int getOffsetX(long data) {
        return (int) ((data >> 40) & 0xFF);
    }

    private static int getOffsetY(long data) {
        return (int) ((data >> 32) & 0xFF);
    }

    /**
     * The cast to byte makes width, height, spacing and bearing signed, from -128 to 127.
     */
    private static int getWidth(long data) {
        return (byte) ((data >> 24) & 0xFF);
    }

    private static int getHeight(long data) {
        return (byte) ((data >> 16) & 0xFF);
    }

    private static int getSpacing(long data) {
        return (byte) ((data >> 8) & 0xFF);
    }

    private static int getBearing(long data) {
        return (byte) (data & 0xFF);
    }
}
