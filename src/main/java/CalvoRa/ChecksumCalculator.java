package CalvoRa;

import java.util.zip.CRC32C;

/**
 * The CRC-32C (Castagnoli) checksum of the Snappy framing format, unmasked: CRC-32C("123456789") is
 * E3069283. SnappyInputStream.maskChecksum applies the mask.
 */
class ChecksumCalculator {
    private final CRC32C crc = new CRC32C();

    void update(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    long getValue() {
        return crc.getValue();
    }
}
