package CalvoRa;

import java.util.Locale;

import rssbus.RSBException;

/**
 * SQL engine errors; the same translator and factory as Errors.
 */
public final class SqlErrors {

	public static String translate(String message) {
		return ErrorMessages.INSTANCE.translate(Locale.getDefault().getLanguage(), message);
	}

	public static RSBException createException(String code, String message, Object... args) {
		return Errors.create(code, message, args);
	}
}
