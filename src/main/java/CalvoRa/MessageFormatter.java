package CalvoRa;

/**
 * The one {n} formatter. Each {n} is replaced by argument n, by number, so {1} may come before
 * {0}; quotes are kept as they are (unlike java.text.MessageFormat). A {n} without an argument
 * stays in the text.
 */
public final class MessageFormatter {

	public static String format(String pattern, Object... args) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			int close = pattern.indexOf('}', i);
			char c = pattern.charAt(i);
			if (c == '{' && close > i + 1 && pattern.substring(i + 1, close).matches("\\d+")) {
				int n = Integer.parseInt(pattern.substring(i + 1, close));
				if (args != null && n < args.length) {
					sb.append(args[n]);
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
