/*
 * Builds a form-encoded body after OAuthAttributes.request has filled the input item from the
 * connection and mapped it to request names. It posts the body, parses the flat JSON answer with a
 * regex and pushes every field as one output item, with the token fields renamed. S3Client also
 * reuses parseJson to read the instance-metadata credentials.
 */
package CalvoRa;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The generic OAuth 2 token step: posts the authorization code (or, for GrantType REFRESH or the
 * RefreshOAuthAccessToken operation, the refresh token; for GrantType APIKEY the API key) to the
 * OAuthAccessTokenURL with the connection's HTTP client, and pushes the fields of the JSON answer,
 * the token fields under their output names (OAuthAccessToken, OAuthRefreshToken, OAuthExpiresIn).
 */
public class OAuthAccessTokenOperation implements RSBOperation {
	/**
	 * Group 1 is the key. Group 2 is a quoted value with its escapes still raw. Group 3 is a bare
	 * value such as 3600 or true, which runs up to a comma, brace or whitespace.
	 */
	private static final Pattern JSON_FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		// Must come first: it completes and maps the same input item that is read below, and it
		// throws when OAuthAccessTokenURL is unset.
		String url = OAuthAttributes.request(context, "OAuthAccessTokenURL");
		RSBItem item = context.getInputItem();
		String grant = item.getAttr("GrantType");
		StringBuilder body = new StringBuilder();
		if (StringUtils.equalsIgnoreCase(grant, "APIKEY")) {
			field(body, "grant_type", "urn:ibm:params:oauth:grant-type:apikey");
			field(body, "apikey", item.getAttr("ApiKey"));
		} else {
			// Even without a GrantType, the RefreshOAuthAccessToken operation alone selects the
			// refresh grant.
			if (StringUtils.equalsIgnoreCase(grant, "REFRESH") || StringUtils.equalsIgnoreCase(item.getAttr("operation"), "RefreshOAuthAccessToken")) {
				field(body, "grant_type", "refresh_token");
				field(body, "refresh_token", item.getAttr("refresh_token"));
			} else {
				field(body, "grant_type", "authorization_code");
				field(body, "code", item.getAttr("code"));
				field(body, "redirect_uri", item.getAttr("redirect_uri"));
			}
			// Client credentials go in the body for the code and refresh grants, but not for the
			// API-key grant.
			field(body, "client_id", item.getAttr("client_id"));
			field(body, "client_secret", item.getAttr("client_secret"));
		}
		HttpRequest client = ConnectionHelper.createHttpClient((Connection) context.getObject("connection"));
		client.setUrl(url);
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		HttpRequest.HttpResponse response;
		try {
			response = client.send("POST", body.toString());
		} catch (Exception ex) {
			throw new RSBException("OAuth", "The token request to " + url + " failed: " + StringUtils.errorMessage(ex), ex);
		}
		Map<String, String> token = parseJson(response.text());
		// An answer with a success status but no access_token also counts as refused.
		if (response.status >= 400 || token.containsKey("error") || !token.containsKey("access_token")) {
			// Uses the JSON error and its description, e.g. "invalid_grant: expired", when
			// present; otherwise the raw response body.
			String error = token.containsKey("error") ? token.get("error") + ": " + token.getOrDefault("error_description", "") : response.text();
			throw new RSBException("OAuth", "The token request was refused (HTTP " + response.status + "): " + error.trim());
		}
		for (Map.Entry<String, String> e : token.entrySet()) {
			context.setOutput(e.getKey(), e.getValue());
		}
		// Runs after every field is set, so access_token, refresh_token and expires_in leave under
		// their output names while a field such as token_type keeps its own name.
		OAuthAttributes.mapOAuthResponseAttrs(context.getOutputItem());
		context.pushItem();
	}

	/**
	 * The fields of a flat JSON object, values as text (strings unescaped).
	 */
	static Map<String, String> parseJson(String json) {
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher m = JSON_FIELD.matcher(json == null ? "" : json);
		while (m.find()) {
			// A repeated key overwrites the earlier value but keeps the first key's place in the
			// LinkedHashMap.
			fields.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
		}
		return fields;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A lone trailing backslash is appended as is.
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'u' && i + 4 < s.length()) {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static void field(StringBuilder body, String name, String value) {
		// Null or empty values are left out, so the body never carries "name=". The '&' goes only
		// before fields after the first.
		if (!StringUtils.isNullOrEmpty(value)) {
			body.append(body.length() > 0 ? "&" : "").append(name).append('=').append(StringUtils.urlEncode(value));
		}
	}
}
