package CalvoRa;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back, in UTF-8.
 */
public final class ByteUtils {
	public static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}
}
