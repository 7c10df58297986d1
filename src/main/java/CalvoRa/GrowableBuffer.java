package CalvoRa;

import java.util.Arrays;

/**
 * An appendable byte buffer; index 0 of getBytes is always the first unread byte.
 */
class GrowableBuffer {
    private byte[] data = new byte[256];
    private int length;

    int length() {
        return length;
    }

    /** The backing array; only the first length() bytes are meaningful. */
    byte[] getBytes() {
        return data;
    }

    void clear() {
        length = 0;
    }

    /** Removes count bytes at start and moves the rest up. */
    void remove(int start, int count) {
        System.arraycopy(data, start + count, data, start, length - start - count);
        length -= count;
    }

    void append(byte[] bytes, int offset, int count) {
        if (length + count > data.length) {
            data = Arrays.copyOf(data, Math.max(2 * data.length, length + count));
        }
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
    }

    void appendAll(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }
}
