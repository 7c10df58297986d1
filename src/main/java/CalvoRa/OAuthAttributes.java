package CalvoRa;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Maps between the connection-style OAuth names and the names of an OAuth request and response.
 */
public final class OAuthAttributes {
	/** Connection-style names that the OAuth steps read from the item, or else from the connection. */
	private static final String[] CONNECTION_NAMES = { "OAuthClientId", "OAuthClientSecret", "CallbackURL", "OAuthVerifier",
		"OAuthRefreshToken", "Scope", "State", "OAuthAuthorizationURL", "OAuthAccessTokenURL" };
	private static final String[][] REQUEST = { { "OAuthClientId", "client_id" }, { "OAuthClientSecret", "client_secret" },
		{ "CallbackURL", "redirect_uri" }, { "OAuthVerifier", "code" }, { "OAuthRefreshToken", "refresh_token" } };
	private static final String[][] RESPONSE = { { "access_token", "OAuthAccessToken" }, { "refresh_token", "OAuthRefreshToken" },
		{ "expires_in", "OAuthExpiresIn" } };

	private OAuthAttributes() {
	}

	/**
	 * Fills each request name that is still empty from its connection-style name.
	 */
	public static void mapOAuthRequestAttrs(RSBItem item) throws RSBException {
		for (String[] n : REQUEST) {
			if (StringUtils.isNullOrEmpty(item.getAttr(n[1])) && !StringUtils.isNullOrEmpty(item.getAttr(n[0]))) {
				item.setAttr(n[1], item.getAttr(n[0]));
			}
		}
	}

	/**
	 * Renames the token response fields in place to the operation's output names.
	 */
	public static void mapOAuthResponseAttrs(RSBItem item) throws RSBException {
		for (String[] n : RESPONSE) {
			String value = item.getAttr(n[0]);
			if (value != null) {
				item.clearAttrs(n[0]);
				item.setAttr(n[1], value);
			}
		}
	}

	/**
	 * Fills the connection-style names the item lacks from the connection settings, when there are some.
	 */
	static void applyConnection(RSBItem item, ConnectionSettings settings) throws RSBException {
		for (String name : CONNECTION_NAMES) {
			String value = settings.getProperty(name);
			if (StringUtils.isNullOrEmpty(item.getAttr(name)) && !StringUtils.isNullOrEmpty(value)) {
				item.setAttr(name, value);
			}
		}
	}

	/**
	 * The input item of an OAuth step, completed from the context's connection and mapped to request names.
	 * Returns the endpoint URL the item names by the given setting, which must be set.
	 */
	static String request(RSBContext context, String endpoint) throws RSBException {
		RSBItem item = context.getInputItem();
		applyConnection(item, (ConnectionSettings) context.getObject("connection"));
		mapOAuthRequestAttrs(item);
		String url = item.getAttr(endpoint);
		if (StringUtils.isNullOrEmpty(url)) {
			throw new RSBException("OAuth", "No OAuth endpoint: set " + endpoint + ".");
		}
		return url;
	}
}
