package CalvoRa;

import rssbus.RSBException;

/**
 * HTTP-layer errors; the same factory as Errors.
 */
public final class HttpErrors {

	public static RSBException create(String code, String pattern, Object[] args) {
		return Errors.create(code, pattern, args);
	}
}
