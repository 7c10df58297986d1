/*
 * Blowfish block cipher built on the shared block-cipher base. The constructor expands the key
 * once into the 18-entry P-array and the four 256-entry S-boxes. Each processBlock call then
 * transforms the base's current block in place, using those tables.
 */
package CalvoRa;

class BlowfishCipher extends BlockCipherBase {
    private int[] subkeys = new int[18];
    private int[] sbox0 = new int[256];
    private int[] sbox1 = new int[256];
    private int[] sbox2 = new int[256];
    private int[] sbox3 = new int[256];

    BlowfishCipher(byte[] key, byte[] iv, int mode, int padding, int direction) {
        super(iv, 8, 8, mode, padding, direction);
        BlowfishCore.expandKey(key, this.subkeys, this.sbox0, this.sbox1, this.sbox2, this.sbox3);
        this.keyScheduled = true;
        this.initialized = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Operation codes 3 and 4 select decryption. Every other operation value encrypts.
        if (super.operation != 4 && super.operation != 3) {
            BlowfishCore.encrypt(super.block, this.subkeys, this.sbox0, this.sbox1, this.sbox2, this.sbox3);
        } else {
            BlowfishCore.decrypt(super.block, this.subkeys, this.sbox0, this.sbox1, this.sbox2, this.sbox3);
        }

    }
}
