package CalvoRa;

/**
 * Reads name=value entries split by ';' (or the separator set). A value in double quotes may hold
 * the separator and '='; "" inside it stands for one quote. Names and unquoted values are trimmed
 * and empty entries skipped. In key-value mode an entry without '=' has no name, only its text.
 */
public class ListParser {
	private final String text;
	private int pos;
	private char separator = ';';
	private boolean keyValueMode;

	public ListParser(String text) {
		this.text = text == null ? "" : text;
	}

	public void setKeyValueMode(boolean on) {
		keyValueMode = on;
	}

	public void setSeparator(char c) {
		separator = c;
	}

	public ListEntry next() {
		while (pos < text.length()) {
			StringBuilder name = new StringBuilder();
			StringBuilder value = null;
			boolean quoted = false;
			for (; pos < text.length(); pos++) {
				char c = text.charAt(pos);
				if (c == separator) {
					break;
				} else if (value == null && c == '=') {
					value = new StringBuilder();
				} else if (value == null) {
					name.append(c);
				} else if (c == '"' && value.toString().trim().isEmpty()) {
					// a quoted value runs to the next lone quote
					int end = pos + 1;
					value.setLength(0);
					while (end < text.length() && !(text.charAt(end) == '"' && (end + 1 >= text.length() || text.charAt(end + 1) != '"'))) {
						value.append(text.charAt(end));
						end += text.charAt(end) == '"' ? 2 : 1;
					}
					pos = end;
					quoted = true;
				} else if (!quoted) {
					value.append(c);
				}
			}
			pos++;
			ListEntry le = new ListEntry();
			le.text = name.toString().trim();
			le.name = le.text;
			if (value != null) {
				le.value = quoted ? value.toString() : value.toString().trim();
			} else if (keyValueMode) {
				le.name = null;
			}
			if (!le.text.isEmpty() || value != null) {
				return le;
			}
		}
		return null;
	}
}
