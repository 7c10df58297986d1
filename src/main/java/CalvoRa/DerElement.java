package CalvoRa;

import java.util.Arrays;

/**
 * One DER tag-length-value element. The base keeps its value bytes as they are; subclasses parse
 * them in readContents and write them in encode.
 */
class DerElement {
    int tag;
    boolean decoded;
    boolean present = true;
    byte[] contents = Constants.EMPTY_BYTES;

    void setTag(int tag) {
        this.tag = tag;
    }

    void setPresent(boolean present) {
        this.present = present;
    }

    /** The unsigned tag byte at pos, or -1 past the end. */
    int peekTag(byte[] data, int pos) {
        return pos < data.length ? data[pos] & 0xff : -1;
    }

    /**
     * Reads the element at pos, which must carry this element's tag, and returns the position
     * after it.
     */
    int read(byte[] data, int pos) {
        if (peekTag(data, pos) != tag) {
            throw new StreamException("DER: expected tag " + tag + " at " + pos + ", found " + peekTag(data, pos));
        }
        int len = peekTag(data, pos + 1);
        pos += 2;
        if (len >= 0x80) {
            int count = len - 0x80;
            if (count < 1 || count > 3 || count > data.length - pos) {
                throw new StreamException("DER: bad length at " + pos);
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | (data[pos++] & 0xff);
            }
        }
        if (len < 0 || len > data.length - pos) {
            throw new StreamException("DER: element runs past the end at " + pos);
        }
        contents = Arrays.copyOfRange(data, pos, pos + len);
        readContents(contents, 0);
        present = true;
        return pos + len;
    }

    void decode(byte[] der) {
        read(der, 0);
    }

    /** Parses the value bytes from pos; the base keeps them as they are. */
    protected int readContents(byte[] contents, int pos) {
        return contents.length;
    }

    /** Writes the whole element, or nothing when it is absent. */
    public void encode(DerWriter out) {
        if (present) {
            DerWriter local = new DerWriter();
            local.write(contents);
            local.wrapWithTag(tag);
            out.write(local.toByteArray());
        }
    }
}
