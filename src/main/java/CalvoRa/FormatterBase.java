package CalvoRa;

import rssbus.RSBException;

/**
 * The base of the one-argument value formatters.
 */
public abstract class FormatterBase {
	public abstract String formatValue(String value) throws RSBException;
}
