/* Stand-in for the app's server: draws the small PNG images it serves (captcha digits, placeholder pictures for
 * seeded files) with a minimal PNG encoder. */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    /** 3x5 bitmaps of the digits 0-9, row by row, high bit first. */
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
    private static final int SCALE = 4;

    private Png() {
    }

    /** The digits drawn dark on light, as a PNG. */
    static byte[] digits(String text) {
        int w = text.length() * 4 * SCALE + SCALE, h = 7 * SCALE;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xEEEEEE);
        for (int i = 0; i < text.length(); i++) {
            int bits = DIGITS[text.charAt(i) - '0'];
            for (int y = 0; y < 5 * SCALE; y++) {
                for (int x = 0; x < 3 * SCALE; x++) {
                    if ((bits >> (14 - (y / SCALE) * 3 - x / SCALE) & 1) == 1) {
                        px[(y + SCALE) * w + SCALE + i * 4 * SCALE + x] = 0x333333;
                    }
                }
            }
        }
        return encode(w, h, px);
    }

    /** A plain square in a colour taken from the name (stands for seeded photos, avatars, gift images). */
    static byte[] placeholder(String name) {
        int[] px = new int[16 * 16];
        java.util.Arrays.fill(px, name.hashCode() & 0xFFFFFF | 0x404040);
        return encode(16, 16, px);
    }

    private static byte[] encode(int w, int h, int[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
