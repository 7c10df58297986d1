package CalvoRa;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import rssbus.RSBException;

/**
 * Makes the Authorization header value from a connection: "Bearer" with OAuthAccessToken when it
 * is set, otherwise "Basic" with User and Password, otherwise null (no header).
 */
public final class AuthBuilder {
	public static String build(Connection connection) throws RSBException {
		String token = connection.getSetting("OAuthAccessToken");
		if (token != null && !token.isEmpty()) {
			return "Bearer " + token;
		}
		String user = connection.getSetting("User");
		if (user != null && !user.isEmpty()) {
			String password = connection.getSetting("Password");
			String pair = user + ":" + (password == null ? "" : password);
			return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}
}
