package CalvoRa;

import java.util.Locale;

/**
 * StringUtils plus the one name the S3 download uses.
 */
public class Helpers extends StringUtils {

	/** A case fold that keeps the length, so indexes found in the result fit the original. */
	public static String normalize(String s) {
		return s.toLowerCase(Locale.ROOT);
	}
}
