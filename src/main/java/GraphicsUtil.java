import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GraphicsUtil implements SharedConstants {
    private static long randomSeed;
    private static MIDlet midlet;
    private static byte[] atanTable;

    public GraphicsUtil(MIDlet host) {
        midlet = host;
    }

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

    public static void seedRandom() {
        randomSeed = -739132197L;
        for (int i = (int) System.currentTimeMillis() & 255; i > 0; i--)
            nextRandom();
    }

    public static int nextRandom() {
        randomSeed = randomSeed * 1103515245L + 12345L;
        return (int) (randomSeed >> 16);
    }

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
            if (dx < 0) {
                code = 256;
                dx = -dx;
            }
            if (dy < 0) {
                code |= 128;
                dy = -dy;
            }
            if (dx == dy) return atanTable[512 + (code >> 6)] & 255;
            if (dy < dx) {
                code |= 64;
                int tmp = dx;
                dx = dy;
                dy = tmp;
            }
            if (dy == 0) return atanTable[code] & 255;
            int ratio = (dx << 6) / dy;
            return atanTable[ratio + code] & 255;
        } catch (Exception e) {
            return 0;
        }
    }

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

    public static Image imageFromBuffer(byte[] dest, byte[] source, int width, int height) {
        int offset = (source[4] & 255) | ((source[5] & 255) << 8);
        int srcPos = (source[0] & 255) | ((source[1] & 255) << 8);
        System.arraycopy(source, 8 + offset * height, dest, srcPos, offset);
        return Image.createImage(dest, 0, width);
    }

    public static byte[] loadDecodedBytes(String name, int size) {
        byte[] raw = loadResource(name, size);
        return decodeOffsets(raw);
    }

    // Replaces each frame's table entry with the absolute offset of its data
    private static byte[] decodeOffsets(byte[] data) {
        int count = (data[1] & 255) | ((data[2] & 255) << 8);
        int pos = 4 + (count << 1);
        for (int i = 0; i < count; i++) {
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
        int partOffset = ((data[entryOffset + 1] & 255) << 8) | ((data[entryOffset + 0] & 255) << 0);
        byte partCount = data[partOffset + 0];
        byte baseFlags = data[partOffset + 1];
        int flipX = 0;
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
            int sheetIdx = ((data[pos + 2] & 128) >> 6) | ((data[pos + 3] & 128) >> 7);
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
