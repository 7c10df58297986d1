package CalvoRa;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * StringUtils plus the path, file and encoding names the operations use.
 */
public class Utils extends StringUtils {

	public static String ifEmpty(String s, String dflt) {
		return defaultIfEmpty(s, dflt);
	}

	public static String valueOrDefault(String s, String dflt) {
		return defaultIfEmpty(s, dflt);
	}

	public static void copyAttrs(RSBItem from, RSBItem to, boolean append) {
		copyAttributes(from, to, append);
	}

	public static String intToString(int i) {
		return Integer.toString(i);
	}

	public static boolean startsWith(String s, String prefix, boolean caseSensitive) {
		return s != null && prefix != null && s.regionMatches(!caseSensitive, 0, prefix, 0, prefix.length());
	}

	/** Letters, digits and '_' stay; every other character becomes '_'. */
	public static String normalizeName(String name) {
		return toSafeName(name);
	}

	/** The extension with its leading dot, or "" when the file name has none. */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot) : "";
	}

	/** The file name without its folder and extension. */
	public static String removeExtension(String path) throws IOException {
		String name = new File(path).getName();
		if (name.isEmpty()) {
			throw new IOException("No file name in " + path);
		}
		return name.substring(0, name.length() - getExtension(name).length());
	}

	public static String getDirectory(String path) {
		return path == null ? null : new File(path).getParent();
	}

	public static boolean isDirectory(String path) {
		return path != null && (path.endsWith("/") || path.endsWith(File.separator) || new File(path).isDirectory());
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	public static void createDirectories(String path) throws RSBException {
		createDirectory(path);
	}

	/** b alone when a is empty or b is rooted, else b inside a. */
	public static String combinePath(String a, String b) {
		if (isEmpty(a) || isEmpty(b) || new File(b).isAbsolute()) {
			return isEmpty(b) ? a : b;
		}
		return new File(a, b).getPath();
	}

	/** The size in bytes; 0 for a missing file. */
	public static long fileLength(String path) {
		return new File(path).length();
	}

	public static String getCanonicalPath(String path) throws IOException {
		return new File(path).getCanonicalPath();
	}

	public static boolean pathEquals(String a, String b) {
		return a == null ? b == null : b != null && new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
	}

	/** A file: URI becomes its local path; a plain path comes back unchanged. */
	public static String toLocalPath(String uri) {
		return uri != null && uri.toLowerCase().startsWith("file:") ? new File(URI.create(uri)).getPath() : uri;
	}

	public static byte[] readBytes(RSBContext context, String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	public static String decode(byte[] b, int off, int len, String encoding) {
		return new String(b, off, len, Charset.forName(encoding));
	}

	public static String encodeBase64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeHtml(String s) {
		return escapeXml(s).replace("&apos;", "&#39;");
	}

	public static String encodeXml(String s) {
		return escapeXml(s);
	}
}
