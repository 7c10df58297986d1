package CalvoRa;

/**
 * Writes a TableName in one canonical form: its non-empty parts bracketed and joined by dots, as in
 * [cat].[schema].[table].
 */
public class NameFormatter {
	private static final NameFormatter INSTANCE = new NameFormatter();

	public static NameFormatter getInstance() {
		return INSTANCE;
	}

	public String format(TableName t) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { t.getCatalog(), t.getSchema(), t.getName() }) {
			if (StringUtils.isEmpty(part)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(StringUtils.escapeName(part, true, false));
		}
		return sb.toString();
	}
}
