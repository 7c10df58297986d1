package CalvoRa;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes; wrapWithTag turns what was written so far into the value of one element.
 */
class DerWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void write(byte[] bytes) {
        out.writeBytes(bytes);
    }

    /** Replaces the buffer with tag, DER length, old buffer (short form below 128, else long). */
    void wrapWithTag(int tag) {
        byte[] value = out.toByteArray();
        out.reset();
        out.write(tag);
        int len = value.length;
        if (len >= 0x80) {
            int count = len > 0xffff ? 3 : len > 0xff ? 2 : 1;
            out.write(0x80 | count);
            for (int shift = 8 * (count - 1); shift >= 0; shift -= 8) {
                out.write(len >>> shift);
            }
        } else {
            out.write(len);
        }
        out.writeBytes(value);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
