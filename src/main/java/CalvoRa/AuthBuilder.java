package CalvoRa;

import rssbus.RSBException;

/**
 * Makes the Authorization header value from a connection: "Bearer" with OAuthAccessToken when it
 * is set, otherwise "Basic" with User and Password when AuthScheme is empty or Basic, otherwise
 * null (no header).
 */
public final class AuthBuilder {
	public static String build(Connection connection) throws RSBException {
		String token = connection.getSetting("OAuthAccessToken");
		if (token != null && !token.isEmpty()) {
			return "Bearer " + token;
		}
		String user = connection.getSetting("User");
		String scheme = connection.getSetting("AuthScheme");
		if (user != null && !user.isEmpty() && (StringUtils.isEmpty(scheme) || StringUtils.equalsIgnoreCase(scheme, "Basic"))) {
			String password = connection.getSetting("Password");
			return "Basic " + Utils.encodeBase64(user + ":" + (password == null ? "" : password));
		}
		return null;
	}
}
