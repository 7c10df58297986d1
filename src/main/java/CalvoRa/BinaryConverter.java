package CalvoRa;

import java.sql.SQLException;
import java.util.HexFormat;

/**
 * Binary column values written as hex text, with an optional 0x prefix.
 */
public final class BinaryConverter {
	public static byte[] decode(String text) throws SQLException {
		String hex = text.startsWith("0x") || text.startsWith("0X") ? text.substring(2) : text;
		try {
			return HexFormat.of().parseHex(hex);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Binary text is not an even number of hex digits: " + text, e);
		}
	}
}
