/*
 * Tests ConnectionHelper's hash, HMAC and length-encoding helpers by comparing them with the JDK's
 * MessageDigest and Mac on the same input. Unknown algorithms and an empty HMAC key must raise
 * CryptoException.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class HashTest {
	private static final byte[] DATA = "The quick brown fox".getBytes(StandardCharsets.UTF_8);

	@Test
	void hashesMatchTheJdk() throws Exception {
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(DATA), ConnectionHelper.md5(DATA));
		assertArrayEquals(MessageDigest.getInstance("SHA3-256").digest(DATA), ConnectionHelper.hashBytes("SHA3-256", DATA));
	}

	@Test
	void hmacMatchesTheJdk() throws Exception {
		byte[] key = "secret".getBytes(StandardCharsets.UTF_8);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		byte[] expected = mac.doFinal(DATA);
		assertArrayEquals(expected, ConnectionHelper.hmacBytes("HmacSHA256", key, DATA));
	}

	@Test
	void unknownAlgorithmsAndEmptyKeysFail() {
		assertThrows(CryptoException.class, () -> ConnectionHelper.hashBytes("NOSUCH", DATA));
		assertThrows(CryptoException.class, () -> ConnectionHelper.hmacBytes("HmacSHA1", new byte[0], DATA));
	}

	@Test
	void encodesALengthBigEndianThenByteThree() {
		// encodeLength writes the int as four big-endian bytes followed by a 0x03 byte: 5 gives 00
		// 00 00 05 03.
		assertEquals("0000000503", HexFormat.of().formatHex(ConnectionHelper.encodeLength(5)));
		assertEquals("0102030403", HexFormat.of().formatHex(ConnectionHelper.encodeLength(0x01020304)));
	}
}
