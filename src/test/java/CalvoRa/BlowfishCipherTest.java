/*
 * Tests BlowfishCipher against a fixed known answer, against the JDK's Blowfish provider on random
 * keys, IVs and data, and for the arguments it rejects. Each call to run builds a new cipher and
 * calls doFinal once, so no cipher state carries over between checks.
 */
package CalvoRa;

import static CalvoRa.BlockCipherBase.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class BlowfishCipherTest {
	private static byte[] run(byte[] key, byte[] iv, int mode, int padding, int direction, byte[] data) throws Exception {
		return new BlowfishCipher(key, iv, mode, padding, direction).doFinal(data);
	}

	@Test
	void knownAnswers() throws Exception {
		HexFormat hex = HexFormat.of();
		assertEquals("4ef997456198dd78", hex.formatHex(run(new byte[8], null, MODE_ECB, PADDING_NONE, ENCRYPT, new byte[8])));
		assertArrayEquals(new byte[8], run(new byte[8], null, MODE_ECB, PADDING_NONE, DECRYPT, hex.parseHex("4ef997456198dd78")));
	}

	@Test
	void agreesWithTheJdkInEcbAndCbc() throws Exception {
		// The fixed seed 7 makes the twenty random cases the same on each run, so a failure can be
		// reproduced.
		Random random = new Random(7);
		for (int n = 0; n < 20; n++) {
			// nextInt(56) gives 0 to 55, so keys are 1 to 56 bytes long, and data is 0 to 39
			// bytes, which covers empty input and partial last blocks.
			byte[] key = new byte[1 + random.nextInt(56)];
			byte[] iv = new byte[8];
			byte[] data = new byte[random.nextInt(40)];
			random.nextBytes(key);
			random.nextBytes(iv);
			random.nextBytes(data);
			Cipher jdk = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
			byte[] encrypted = jdk.doFinal(data);
			assertArrayEquals(encrypted, run(key, iv, MODE_CBC, PADDING_PKCS5, ENCRYPT, data));
			assertArrayEquals(data, run(key, iv, MODE_CBC, PADDING_PKCS5, DECRYPT, encrypted));
			jdk = Cipher.getInstance("Blowfish/ECB/NoPadding");
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
			// ECB without padding is checked on the CBC ciphertext because PKCS#5 output is always
			// a whole number of 8-byte blocks, as NoPadding requires.
			assertArrayEquals(jdk.doFinal(encrypted), run(key, null, MODE_ECB, PADDING_NONE, ENCRYPT, encrypted));
		}
	}

	@Test
	void refusesBadInput() {
		byte[] key = new byte[8];
		// An empty key, a 4-byte IV for an 8-byte block, and 7 bytes of data with no padding must
		// each be refused.
		assertThrows(IllegalArgumentException.class, () -> run(new byte[0], null, MODE_ECB, PADDING_NONE, ENCRYPT, new byte[8]));
		assertThrows(IllegalArgumentException.class, () -> run(key, new byte[4], MODE_CBC, PADDING_NONE, ENCRYPT, new byte[8]));
		assertThrows(IllegalArgumentException.class, () -> run(key, null, MODE_ECB, PADDING_NONE, ENCRYPT, new byte[7]));
		// a block whose last byte is not valid PKCS#5 padding
		assertThrows(IllegalArgumentException.class, () -> run(key, null, MODE_ECB, PADDING_PKCS5, DECRYPT, run(key, null, MODE_ECB, PADDING_NONE, ENCRYPT, new byte[8])));
	}
}
