package CalvoRa;

import rssbus.RSBException;

/**
 * SQL engine errors; the same translator and factory as Errors.
 */
public final class SqlErrors {

	public static String translate(String message) {
		return Localizer.localize(ErrorMessages.INSTANCE, message);
	}

	public static RSBException createException(String code, String message, Object... args) {
		return Errors.create(code, message, args);
	}
}
