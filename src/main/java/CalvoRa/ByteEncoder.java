package CalvoRa;

import java.io.ByteArrayOutputStream;

/**
 * Writes values as big-endian bytes: writeInt(5) then writeByte(3) gives 00 00 00 05 03.
 */
class ByteEncoder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] bytes = Constants.EMPTY_BYTES;

    void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(value >>> shift);
        }
    }

    void writeByte(int value) {
        out.write(value);
    }

    /** Fixes the bytes written so far as the result of toBytes. */
    void finish() {
        bytes = out.toByteArray();
    }

    byte[] toBytes() {
        return bytes;
    }
}
