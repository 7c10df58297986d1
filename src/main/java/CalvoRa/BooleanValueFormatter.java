package CalvoRa;

import rssbus.RSBException;

/**
 * Reads a boolean as StringUtils.parseBoolean does and writes the text that the pattern
 * "trueText;falseText" gives, or true/false without a pattern. A null or blank value is returned
 * as given.
 */
public class BooleanValueFormatter extends ValueFormatter {
	@Override
	public String formatValue(String value, String[] parameters) throws RSBException {
		if (value == null || value.trim().isEmpty()) {
			return value;
		}
		boolean b = StringUtils.parseBoolean(value, false);
		String pattern = parameters == null || parameters.length == 0 ? null : parameters[0];
		if (pattern == null || pattern.isEmpty()) {
			return String.valueOf(b);
		}
		String[] texts = pattern.split(";", -1);
		return b ? texts[0] : (texts.length > 1 ? texts[1] : "");
	}
}
