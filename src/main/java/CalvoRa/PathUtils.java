package CalvoRa;

/**
 * XPath-like element paths: "/root/items/item".
 */
public final class PathUtils {

	/** The last segment that stands for any element. */
	public static final String WILDCARD_SEGMENT = "*";

	private PathUtils() {
	}

	/**
	 * Trims the path, turns "\" into "/", collapses repeated "/" and drops a trailing one. With
	 * absolute set the result starts with "/".
	 */
	public static String normalizePath(String path, boolean absolute) {
		String result = (path == null) ? "" : path.trim().replace('\\', '/').replaceAll("/{2,}", "/");
		if (result.length() > 1 && result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		if (absolute && !result.startsWith("/")) {
			result = "/" + result;
		}
		return result;
	}
}
