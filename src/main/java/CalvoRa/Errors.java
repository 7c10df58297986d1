/*
 * Both methods hand Localizer the shared ErrorMessages instance, so callers pass only a pattern,
 * its arguments and, for exceptions, a code.
 */
package CalvoRa;

import rssbus.RSBException;

/**
 * Localized errors through ErrorMessages.
 */
public final class Errors {

	public static String message(String pattern, Object[] args) {
		return Localizer.localize(ErrorMessages.INSTANCE, pattern, args);
	}

	public static RSBException create(String code, String pattern, Object[] args) {
		return Localizer.createException(ErrorMessages.INSTANCE, code, pattern, args);
	}
}
