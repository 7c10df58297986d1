package CalvoRa;

import rssbus.RSBException;

/**
 * Reads true/1/yes/y/on or false/0/no/n/off (any case) and writes the text that the pattern
 * "trueText;falseText" gives, or true/false without a pattern.
 */
public class BooleanValueFormatter extends ValueFormatter {
	@Override
	public String formatValue(String value, String[] parameters) throws RSBException {
		if (value == null) {
			return null;
		}
		boolean b;
		switch (value.trim().toLowerCase()) {
			case "true": case "1": case "yes": case "y": case "on":
				b = true;
				break;
			case "false": case "0": case "no": case "n": case "off":
				b = false;
				break;
			default:
				throw new RSBException(StringUtils.getTypeName(this), "Cannot convert '" + value + "' to a boolean.");
		}
		String pattern = parameters == null || parameters.length == 0 ? null : parameters[0];
		if (pattern == null || pattern.isEmpty()) {
			return String.valueOf(b);
		}
		String[] texts = pattern.split(";", -1);
		return b ? texts[0] : (texts.length > 1 ? texts[1] : "");
	}
}
