package CalvoRa;

/**
 * Names of URL and body parameters whose values are masked in logs.
 */
public final class SensitiveParams {
	private static final String[] URL_PARAMS = { "access_token", "api_key", "apikey", "key", "token" };
	private static final String[] BODY_PARAMS = { "client_secret", "code", "password", "refresh_token" };

	public static String[] getUrlParams() {
		return URL_PARAMS;
	}

	public static String[] getBodyParams() {
		return BODY_PARAMS;
	}
}
