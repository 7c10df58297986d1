package CalvoRa;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A block cipher mode on top of a subclass's processBlock, which transforms block in place:
 * forward for operation 1 (a block) and 2 (the last block), inverse for 3 and 4. The direction,
 * mode and padding are fixed by the constructor; doFinal transforms a whole message from the IV.
 */
abstract class BlockCipherBase {
    static final int ENCRYPT = 1;
    static final int DECRYPT = 2;
    static final int MODE_ECB = 0;
    static final int MODE_CBC = 1;
    static final int PADDING_NONE = 0;
    static final int PADDING_PKCS5 = 1;

    protected byte[] block;
    protected int operation;
    protected boolean keyScheduled;
    protected boolean initialized;

    private final byte[] iv;
    private final int blockSize;
    private final int mode;
    private final int padding;
    private final int direction;

    /**
     * @param iv the initial vector, ivSize bytes; not used (and may be null) in ECB mode
     * @param mode MODE_ECB or MODE_CBC
     * @param padding PADDING_NONE (input a multiple of the block size) or PADDING_PKCS5
     * @param direction ENCRYPT or DECRYPT
     */
    protected BlockCipherBase(byte[] iv, int blockSize, int ivSize, int mode, int padding, int direction) {
        if (mode == MODE_CBC && (iv == null || iv.length != ivSize)) {
            throw new IllegalArgumentException("IV must be " + ivSize + " bytes");
        }
        this.iv = iv == null ? null : iv.clone();
        this.blockSize = blockSize;
        this.mode = mode;
        this.padding = padding;
        this.direction = direction;
        this.block = new byte[blockSize];
    }

    protected abstract void processBlock() throws Exception;

    /**
     * Encrypts or decrypts the whole input, starting from the IV. PKCS#5 padding is added on
     * encryption and checked and removed on decryption.
     */
    public byte[] doFinal(byte[] input) throws Exception {
        boolean encrypt = direction == ENCRYPT;
        if (encrypt && padding == PADDING_PKCS5) {
            int pad = blockSize - input.length % blockSize;
            input = Arrays.copyOf(input, input.length + pad);
            Arrays.fill(input, input.length - pad, input.length, (byte) pad);
        }
        if (input.length % blockSize != 0) {
            throw new IllegalArgumentException("input length is not a multiple of " + blockSize);
        }
        byte[] prev = mode == MODE_CBC ? iv.clone() : null;
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
        for (int pos = 0; pos < input.length; pos += blockSize) {
            System.arraycopy(input, pos, block, 0, blockSize);
            if (prev != null && encrypt) {
                xor(block, prev);
            }
            operation = (encrypt ? 1 : 3) + (pos + blockSize == input.length ? 1 : 0);
            processBlock();
            if (prev != null) {
                if (encrypt) {
                    System.arraycopy(block, 0, prev, 0, blockSize);
                } else {
                    xor(block, prev);
                    System.arraycopy(input, pos, prev, 0, blockSize);
                }
            }
            out.write(block, 0, blockSize);
        }
        byte[] result = out.toByteArray();
        if (!encrypt && padding == PADDING_PKCS5) {
            int pad = result.length == 0 ? 0 : result[result.length - 1] & 0xff;
            if (pad < 1 || pad > blockSize) {
                throw new IllegalArgumentException("bad padding");
            }
            for (int i = result.length - pad; i < result.length; i++) {
                if (result[i] != pad) {
                    throw new IllegalArgumentException("bad padding");
                }
            }
            result = Arrays.copyOf(result, result.length - pad);
        }
        return result;
    }

    private static void xor(byte[] target, byte[] other) {
        for (int i = 0; i < target.length; i++) {
            target[i] ^= other[i];
        }
    }
}
