/*
 * Reads and writes a signed two's-complement value of 1 to 4 bytes.
 */
package CalvoRa;

import java.math.BigInteger;

/**
 * A DER INTEGER (tag 2) that fits in an int.
 */
class DerInteger extends DerElement {
    int value;

    DerInteger() {
        tag = 2;
    }

    @Override
    protected int readContents(byte[] contents, int pos) {
        if (contents.length - pos < 1 || contents.length - pos > 4) {
            throw new StreamException("DER: INTEGER of " + (contents.length - pos) + " bytes");
        }
        // Signed: 0xFF reads as -1, and 0x00 0x80 reads as 128.
        value = new BigInteger(contents, pos, contents.length - pos).intValue();
        return contents.length;
    }

    @Override
    public void encode(DerWriter out) {
        // Minimal form, so 128 is written as 00 80 to keep it positive.
        contents = BigInteger.valueOf(value).toByteArray();
        super.encode(out);
    }
}
