/*
 * Gives each HashAlgorithms constant its digest length in bits, and the truncated SHA-512 variants
 * report their shortened sizes.
 */
package CalvoRa;

/**
 * Output sizes of the hash algorithms.
 */
final class HashInfo {
    private HashInfo() {
    }

    static int digestBits(HashAlgorithms hash) {
        switch (hash) {
            case SHA1:
                return 160;
            case SHA224:
            case SHA512_224:
                return 224;
            case SHA256:
            case SHA512_256:
                return 256;
            case SHA384:
                return 384;
            default:
                // Only SHA512 reaches this branch, because every other constant has its own case.
                return 512;
        }
    }
}
