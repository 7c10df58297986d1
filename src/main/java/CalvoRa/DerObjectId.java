/*
 * Decodes the value bytes into dotted text, and encode turns that text back into bytes.
 */
package CalvoRa;

import java.io.ByteArrayOutputStream;

/**
 * A DER OBJECT IDENTIFIER (tag 6) in dotted form: the first two arcs a.b make one value 40a+b,
 * and every value is written base 128, high bit set on all but its last byte.
 */
class DerObjectId extends DerElement {
    String value;

    DerObjectId() {
        tag = 6;
    }

    @Override
    protected int readContents(byte[] contents, int pos) {
        StringBuilder sb = new StringBuilder();
        long arc = 0;
        for (; pos < contents.length; pos++) {
            // Each byte adds its low 7 bits; a clear high bit ends the value.
            arc = (arc << 7) | (contents[pos] & 0x7f);
            if ((contents[pos] & 0x80) == 0) {
                if (sb.length() == 0) {
                    // The first value splits into two arcs, so 42 gives 1.2; anything 80 or above
                    // gives 2.x.
                    long first = Math.min(arc / 40, 2);
                    sb.append(first).append('.').append(arc - 40 * first);
                } else {
                    sb.append('.').append(arc);
                }
                arc = 0;
            } else if (arc >>> 56 != 0) {
                throw new StreamException("DER: object identifier arc too large");
            }
        }
        // Fails when the content is empty or ends mid-value.
        if (sb.length() == 0 || (contents[contents.length - 1] & 0x80) != 0) {
            throw new StreamException("DER: bad object identifier");
        }
        value = sb.toString();
        return pos;
    }

    @Override
    public void encode(DerWriter out) {
        String[] parts = value.split("\\.");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 1; i < parts.length; i++) {
            // "1.2.840" writes 42, then 840 as 0x86 0x48 (6×128+72).
            long arc = Long.parseLong(parts[i]) + (i == 1 ? 40 * Long.parseLong(parts[0]) : 0);
            int shift = 0;
            // Finds the highest non-empty 7-bit group.
            while (arc >>> (shift + 7) != 0) {
                shift += 7;
            }
            for (; shift > 0; shift -= 7) {
                bytes.write((int) (arc >>> shift) & 0x7f | 0x80);
            }
            bytes.write((int) arc & 0x7f);
        }
        contents = bytes.toByteArray();
        super.encode(out);
    }
}
