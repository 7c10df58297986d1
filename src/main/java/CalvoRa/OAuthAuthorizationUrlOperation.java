package CalvoRa;

import java.util.Locale;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The generic OAuth 2 authorization step: builds the URL the user signs in at, from the
 * OAuthAuthorizationURL with the client id, redirect URI, scope and state, and pushes it as URL.
 */
public class OAuthAuthorizationUrlOperation implements RSBOperation {
	private static final String[] PARAMS = { "client_id", "redirect_uri", "scope", "state", "access_type", "token_access_type" };

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		String url = OAuthAttributes.request(context, "OAuthAuthorizationURL");
		RSBItem item = context.getInputItem();
		StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&').append("response_type=code");
		for (String name : PARAMS) {
			String value = item.getAttr(name);
			if (!StringUtils.isNullOrEmpty(value)) {
				// the access types are lower-case words ("offline")
				sb.append('&').append(name).append('=').append(StringUtils.urlEncode(name.endsWith("access_type") ? value.toLowerCase(Locale.ROOT) : value));
			}
		}
		context.setOutput("URL", sb.toString());
		context.pushItem();
	}
}
