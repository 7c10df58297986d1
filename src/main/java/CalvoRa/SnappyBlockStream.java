package CalvoRa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one raw Snappy block: a little-endian base-128 varint holding the uncompressed length,
 * then elements that are either literals or copies of earlier output.
 */
class SnappyBlockStream {
    private final InputStream in;
    private int uncompressedLength;

    SnappyBlockStream(InputStream in) {
        this.in = in;
    }

    /** Reads the uncompressed length (at most 5 varint bytes, 32 bits). */
    void readHeader() throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) {
                throw new StreamException("Snappy format error, bad block length");
            }
            int b = next();
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        uncompressedLength = value;
    }

    int getUncompressedLength() {
        return uncompressedLength;
    }

    /** Decodes the whole block into out and returns its length (0 for an empty block). */
    int read(byte[] out) throws IOException {
        int pos = 0;
        while (pos < uncompressedLength) {
            int tag = next();
            int kind = tag & 3;
            int len;
            int offset;
            if (kind == 0) {
                len = tag >>> 2;
                if (len >= 60) {
                    len = littleEndian(len - 59);
                }
                len++;
                if (len <= 0 || len > uncompressedLength - pos) {
                    throw new StreamException("Snappy format error, literal overruns the block");
                }
                for (int i = 0; i < len; i++) {
                    out[pos++] = (byte) next();
                }
                continue;
            } else if (kind == 1) {
                len = 4 + ((tag >>> 2) & 7);
                offset = ((tag >>> 5) << 8) | next();
            } else {
                len = (tag >>> 2) + 1;
                offset = littleEndian(kind == 2 ? 2 : 4);
            }
            if (offset <= 0 || offset > pos || len > uncompressedLength - pos) {
                throw new StreamException("Snappy format error, bad copy");
            }
            // Copies may overlap their own output, so byte by byte.
            for (int i = 0; i < len; i++, pos++) {
                out[pos] = out[pos - offset];
            }
        }
        return pos;
    }

    private int littleEndian(int count) throws IOException {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value |= next() << (8 * i);
        }
        return value;
    }

    private int next() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new StreamException("Snappy format error, block ends early");
        }
        return b;
    }
}
