/*
 * Base for formatters that turn exactly one attribute value into a string: format checks the value
 * count, then hands that single value and the caller's parameters to the subclass's formatValue.
 */
package CalvoRa;

import rssbus.RSBException;

public abstract class AttributeFormatter {
	public abstract String formatValue(String value, String[] parameters) throws RSBException;
	public String format(final String[] values, final String[] parameters) throws RSBException {
		String formattedValue = null;
		// The count checks throw inside this try, so their errors are caught below and rewrapped
		// under this type's name, as is any failure from formatValue.
		try {
			if (values.length > 1) {
				throw new RSBException(StringUtils.getTypeName(this), "This formatter accepts only single valued attributes.");
			} else if (values.length < 1) {
				throw new RSBException(StringUtils.getTypeName(this), "Attribute value is required.");
			} else {
				formattedValue = formatValue(values[0], parameters);
			}
		} catch (final Exception e) {
			throw new RSBException(StringUtils.getTypeName(this), StringUtils.getErrorMessage(e));
		}
		return formattedValue;
	}
}
