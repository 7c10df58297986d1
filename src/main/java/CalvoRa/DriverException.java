package CalvoRa;

import rssbus.RSBException;

/**
 * A driver failure; a wrapped cause lends it its message.
 */
public class DriverException extends RSBException {

	public DriverException(String message) {
		super("DriverException", message);
	}

	public DriverException(Exception cause) {
		super("DriverException", StringUtils.errorMessage(cause), cause);
	}
}
