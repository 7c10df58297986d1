package CalvoRa;

import java.sql.SQLException;

/**
 * Binary column values written as hex text, with an optional 0x prefix.
 */
public final class BinaryConverter {
	public static byte[] decode(String text) throws SQLException {
		String hex = text.startsWith("0x") || text.startsWith("0X") ? text.substring(2) : text;
		if (hex.length() % 2 != 0) {
			throw new SQLException("Binary text must have an even number of hex digits: " + text);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new SQLException("Binary text is not hex: " + text);
			}
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}
}
