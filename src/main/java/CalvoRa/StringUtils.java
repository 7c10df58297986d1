package CalvoRa;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The one string and parsing helper. Utils and Helpers extend it; a synonym is a one-line
 * delegate to the fullest method.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean isNullOrBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The default when s is null or "". */
	public static String defaultIfEmpty(String s, String dflt) {
		return isEmpty(s) ? dflt : s;
	}

	/** The default only when s is null. */
	public static String defaultString(String s, String dflt) {
		return s == null ? dflt : s;
	}

	/** Empty gives dflt; true/yes/y/on/1 and false/no/n/off/0 in any case; anything else throws. */
	public static boolean parseBoolean(String s, boolean dflt) throws RSBException {
		if (isNullOrBlank(s)) {
			return dflt;
		}
		switch (s.trim().toLowerCase()) {
		case "true": case "yes": case "y": case "on": case "1":
			return true;
		case "false": case "no": case "n": case "off": case "0":
			return false;
		default:
			throw new RSBException("rsb:parsebool", "Invalid boolean value: " + s);
		}
	}

	public static boolean defaultBool(String s, boolean dflt) throws RSBException {
		return parseBoolean(s, dflt);
	}

	public static boolean toBoolean(String s, boolean dflt) throws RSBException {
		return parseBoolean(s, dflt);
	}

	public static int parseInt(String s) throws RSBException {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new RSBException("rsb:parseint", "Invalid integer value: " + s);
		}
	}

	/** Empty gives dflt; text that is not a number throws. */
	public static int parseInt(String s, int dflt) throws RSBException {
		return isEmpty(s) ? dflt : parseInt(s);
	}

	/** dflt when missing or not a number. */
	public static int parseIntOr(String s, int dflt) {
		try {
			return parseInt(s, dflt);
		} catch (RSBException e) {
			return dflt;
		}
	}

	public static boolean fileExists(String path) {
		return !isEmpty(path) && new File(path).exists();
	}

	public static void createDirectory(String path) throws RSBException {
		File f = new File(path);
		if (!f.isDirectory() && !f.mkdirs()) {
			throw new RSBException("rsb:createdirectory", "Could not create the directory " + path);
		}
	}

	/** Splits on c and keeps every piece as it is. */
	public static String[] split(String s, char c) {
		return s.split(Pattern.quote(String.valueOf(c)), -1);
	}

	/** Splits on the literal delimiter, trims the pieces and drops empty ones when removeEmpty. Null gives none. */
	public static String[] split(String s, boolean removeEmpty, String delim) {
		List<String> parts = new ArrayList<>();
		for (String part : s == null ? new String[0] : s.split(Pattern.quote(delim), -1)) {
			part = part.trim();
			if (!removeEmpty || part.length() > 0) {
				parts.add(part);
			}
		}
		return parts.toArray(new String[0]);
	}

	/** Splits on the separator and trims each piece. */
	public static String[] splitValues(String s, String sep) {
		return split(s, false, sep);
	}

	/** Literal, not a regular expression. */
	public static String replaceAll(String s, String find, String repl) {
		return s == null ? null : s.replace(find, repl);
	}

	/** True when a from offA equals b from offB, ignoring case. */
	public static boolean regionMatches(String a, int offA, String b, int offB) {
		return a.length() - offA == b.length() - offB && a.regionMatches(true, offA, b, offB, a.length() - offA);
	}

	public static String abbreviate(String s) {
		return s != null && s.length() > 100 ? s.substring(0, 97) + "..." : s;
	}

	/** Every character that is not a letter, digit or '_' becomes '_'. */
	public static String toSafeName(String s) {
		return s == null ? null : s.replaceAll("[^A-Za-z0-9_]", "_");
	}

	/** A name for a script attribute: in [ ] (a ']' doubled) when bracket, XML-escaped when xml. */
	public static String escapeName(String s, boolean bracket, boolean xml) {
		if (s != null && bracket) {
			s = "[" + s.replace("]", "]]") + "]";
		}
		return xml ? escapeXml(s) : s;
	}

	public static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static Iterable<String> keyList(Hashtable<String, ?> table) {
		return Collections.list(table.keys());
	}

	public static Iterable<String> nameList(Enumeration<String> names) {
		return Collections.list(names);
	}

	/** A lookup key: lower-cased, without brackets, quotes or backticks. */
	public static String normalizeKey(String s) {
		return s == null ? null : s.replaceAll("[\\[\\]\"`]", "").toLowerCase();
	}

	/** The paths without empty entries and duplicates, in their first order. */
	public static String[] normalize(String[] values) {
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (String v : values) {
			if (!isEmpty(v)) {
				set.add(v);
			}
		}
		return set.toArray(new String[0]);
	}

	public static String join(String sep, String[] values) {
		return String.join(sep, values);
	}

	public static String[] toArray(List<String> list) {
		return list.toArray(new String[0]);
	}

	/** The message of the exception, or its class name when it has none. */
	public static String errorMessage(Throwable e) {
		return isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
	}

	public static String getErrorMessage(Throwable e) {
		return errorMessage(e);
	}

	public static String getTypeName(Object o) {
		return o == null ? "null" : o.getClass().getSimpleName();
	}

	/** Percent-encoding: a space becomes %20. */
	public static String urlEncode(String s) {
		return urlEncodePlus(s).replace("+", "%20");
	}

	/** Form encoding: a space becomes '+'. */
	public static String urlEncodePlus(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static boolean contains(String s, String find, boolean ignoreCase) {
		return s != null && (ignoreCase ? s.toLowerCase().contains(find.toLowerCase()) : s.contains(find));
	}

	/** The index of the value in the array, ignoring case, or -1. */
	public static int indexOfIn(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (equalsIgnoreCase(values[i], value)) {
				return i;
			}
		}
		return -1;
	}

	/** Copies every attribute of from onto to: same-named ones are replaced, or added to when append. */
	public static void copyAttributes(RSBItem from, RSBItem to, boolean append) {
		for (String name : from.listAttrs()) {
			if (!append) {
				to.clearAttrs(name);
			}
			for (int i = 0; from.getAttr(name, i) != null; i++) {
				to.setAttr(name + "#", from.getAttr(name, i));
			}
		}
	}
}
