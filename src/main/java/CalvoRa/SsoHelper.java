package CalvoRa;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Single sign-on settings of a connection: the SSOProperties list and the AuthScheme setting.
 */
public final class SsoHelper {
	private SsoHelper() {
	}

	/**
	 * Each "name=value" pair of the ";"-separated SSOProperties setting becomes a request attribute.
	 */
	public static void applySsoProperties(ConnectionSettings settings, RSBItem item) throws RSBException {
		for (String pair : settings.getProperty("SSOProperties").split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				item.setAttr(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * AuthScheme "AzureAD" (ignoring case and an underscore) is AZURE_AD; anything else is OTHER.
	 */
	public static AuthMode getAuthMode(ConnectionSettings settings) throws RSBException {
		String scheme = settings.getProperty("AuthScheme");
		return scheme != null && scheme.replace("_", "").equalsIgnoreCase("AzureAD") ? AuthMode.AZURE_AD : AuthMode.OTHER;
	}
}
