package CalvoRa;

import rssbus.RSBException;

/**
 * A formatter of one value: format(value, formats) is the attribute formatter's format with that
 * value alone.
 */
public abstract class ValueFormatter extends AttributeFormatter {
	public String format(String value, String[] formats) throws RSBException {
		return format(new String[]{value}, formats);
	}
}
