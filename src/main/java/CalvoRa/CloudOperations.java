/*
 * Sets up OAuth requests for cloud providers. Each prepare step fills the token request item with
 * a provider's endpoint URLs and default scope, via prepare or prepareMicrosoft. The get and
 * refresh methods then hand that item to the generic authorization-URL or access-token operation
 * through the context. The connection settings travel on the context under "connection", so
 * callers must store them there before using the methods that take only a context. Except for the
 * Amazon S3 methods, which prepare the item themselves, a prepare call is expected before the
 * matching get call. The refresh methods and the IBM token method overwrite GrantType, while every
 * other value is only a default.
 */
package CalvoRa;

import java.net.URI;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The OAuth steps of each cloud provider: prepare* writes the provider's authorization and token
 * endpoints and default scope into the request item (a value on the item or the connection wins),
 * then the get* and refresh* methods run the generic OAuth operations on it.
 */
public final class CloudOperations {
	/**
	 * prepareMicrosoft completes this base with the tenant and the v2.0 endpoint paths.
	 */
	private static final String MICROSOFT = "https://login.microsoftonline.com/";
	private static final String GOOGLE_AUTH = "https://accounts.google.com/o/oauth2/v2/auth";
	private static final String GOOGLE_TOKEN = "https://oauth2.googleapis.com/token";
	/**
	 * ABFS and Blob share this storage scope.
	 */
	private static final String AZURE_STORAGE_SCOPE = "https://storage.azure.com/.default offline_access";

	private CloudOperations() {
	}

	public static void prepareBox(RSBContext context, RSBItem item) throws RSBException {
		// Box's defaults: its authorize and token endpoints and the root_readwrite scope.
		prepare(item, settings(context), "https://account.box.com/api/oauth2/authorize", "https://api.box.com/oauth2/token", "root_readwrite");
	}

	/** Google's scope default is left to the caller, which fills it after mapping the request. */
	public static void prepareGoogleDrive(RSBContext context, RSBItem item) throws RSBException {
		prepare(item, settings(context), GOOGLE_AUTH, GOOGLE_TOKEN, null);
	}

	public static void prepareGoogleCloudStorage(RSBContext context, RSBItem item) throws RSBException {
		// Uses the same Google endpoints as Drive and likewise sets no scope.
		prepare(item, settings(context), GOOGLE_AUTH, GOOGLE_TOKEN, null);
	}

	/** Dropbox hands out a refresh token only for token_access_type=offline. */
	public static void prepareDropbox(RSBContext context, RSBItem item) throws RSBException {
		prepare(item, settings(context), "https://www.dropbox.com/oauth2/authorize", "https://api.dropboxapi.com/oauth2/token",
			"files.content.read files.content.write");
		// setDefault is used, so a token_access_type already on the item is kept.
		setDefault(item, "token_access_type", "offline");
	}

	/** The scope is the SharePoint site's host, from the item's or the connection's URI. */
	public static void prepareSharePoint(RSBItem item, RSBContext context) throws RSBException {
		ConnectionSettings settings = settings(context);
		// The item's URI is preferred, then the connection's URI property.
		String uri = StringUtils.defaultIfEmpty(item.getAttr("URI"), settings.getProperty("URI"));
		String host = null;
		try {
			// Surrounding spaces are trimmed before parsing. A syntax error leaves host null, as
			// does a URI with no host part.
			host = (uri == null) ? null : new URI(uri.trim()).getHost();
		} catch (Exception ex) {
			// not a URI: no site scope
		}
		prepareMicrosoft(item, settings, (host == null ? "" : "https://" + host + "/.default ") + "offline_access");
	}

	public static void prepareOneDrive(RSBContext context, RSBItem item) throws RSBException {
		prepareMicrosoft(item, settings(context), "Files.ReadWrite.All offline_access");
	}

	public static void prepareAzureDataLake(RSBContext context, RSBItem item) throws RSBException {
		prepareMicrosoft(item, settings(context), "https://datalake.azure.net/.default offline_access");
	}

	public static void prepareAbfs(RSBItem item, ConnectionSettings settings) throws RSBException {
		prepareMicrosoft(item, settings, AZURE_STORAGE_SCOPE);
	}

	public static void prepareAzureBlob(RSBItem item, ConnectionSettings settings) throws RSBException {
		prepareMicrosoft(item, settings, AZURE_STORAGE_SCOPE);
	}

	/** IBM Cloud IAM trades the connection's API key for a token. */
	public static void prepareIbmObjectStorage(RSBContext context, RSBItem item, ConnectionSettings settings) throws RSBException {
		// The null authorization URL means no OAuthAuthorizationURL default is set, since IBM's
		// flow here only uses the token endpoint.
		prepare(item, settings, null, "https://iam.cloud.ibm.com/identity/token", null);
		// The API key comes from the settings passed in, not from the context's connection.
		setDefault(item, "ApiKey", settings.getProperty("ApiKey"));
	}

	public static void getBoxAuthorizationUrl(RSBContext context, RSBItem item) throws RSBException {
		// Box calls pass no callback to the operation.
		authorizationUrl(context, item, null);
	}

	public static void getBoxAccessToken(RSBContext context, RSBItem item) throws RSBException {
		accessToken(context, item, null);
	}

	public static void refreshBoxAccessToken(RSBContext context, RSBItem item) throws RSBException {
		// Unlike the defaults, GrantType is overwritten unconditionally, so a refresh always asks
		// for the refresh grant even if the item held another.
		item.setAttr("GrantType", "REFRESH");
		accessToken(context, item, null);
	}

	public static void getGoogleAuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		authorizationUrl(context, item, cb);
	}

	public static void getGoogleAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		accessToken(context, item, cb);
	}

	public static void getDropboxAuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		authorizationUrl(context, item, cb);
	}

	public static void refreshDropboxAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		item.setAttr("GrantType", "REFRESH");
		accessToken(context, item, cb);
	}

	public static void getDropboxAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		accessToken(context, item, cb);
	}

	public static void getSharePointAuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		authorizationUrl(context, item, cb);
	}

	public static void getSharePointAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		accessToken(context, item, cb);
	}

	public static void getOneDriveAuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		authorizationUrl(context, item, cb);
	}

	public static void getOneDriveAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		accessToken(context, item, cb);
	}

	public static void getAzureDataLakeAuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		authorizationUrl(context, item, cb);
	}

	public static void getAzureDataLakeAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		accessToken(context, item, cb);
	}

	public static void getAzureBlobAuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		authorizationUrl(context, item, cb);
	}

	public static void getAzureBlobAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		accessToken(context, item, cb);
	}

	/** Amazon S3 signs in through Azure AD (its SSO properties may name the tenant), so it has no prepare step. */
	public static void getAmazonS3AuthorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		// Both Amazon S3 methods fill the Microsoft defaults themselves, with the same scope, so
		// each can be called without a prior prepare step.
		prepareMicrosoft(item, settings(context), "openid offline_access");
		authorizationUrl(context, item, cb);
	}

	public static void getAmazonS3AccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		prepareMicrosoft(item, settings(context), "openid offline_access");
		accessToken(context, item, cb);
	}

	public static void getIbmAccessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		// Set before the call so that the token operation uses the API-key grant with the ApiKey
		// that prepareIbmObjectStorage supplied.
		item.setAttr("GrantType", "APIKEY");
		accessToken(context, item, cb);
	}

	private static void authorizationUrl(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		// A new operation instance is created for each call; no operation object is reused.
		context.call(new OAuthAuthorizationUrlOperation(), item, cb);
	}

	private static void accessToken(RSBContext context, RSBItem item, RSBCallback cb) throws RSBException {
		context.call(new OAuthAccessTokenOperation(), item, cb);
	}

	/** The Microsoft identity platform, for the AzureTenant given on the item or the connection, else "common". */
	private static void prepareMicrosoft(RSBItem item, ConnectionSettings settings, String scope) throws RSBException {
		// The tenant is taken from the item, then from the connection, then falls back to
		// "common".
		String tenant = StringUtils.defaultIfEmpty(item.getAttr("AzureTenant"), StringUtils.defaultIfEmpty(settings.getProperty("AzureTenant"), "common"));
		// With tenant "t1", the endpoints end in "t1/oauth2/v2.0/authorize" and
		// "t1/oauth2/v2.0/token".
		String base = MICROSOFT + tenant + "/oauth2/v2.0/";
		prepare(item, settings, base + "authorize", base + "token", scope);
	}

	private static void prepare(RSBItem item, ConnectionSettings settings, String authorizationUrl, String tokenUrl, String scope) throws RSBException {
		// The connection's values are applied first, so the provider constants below only fill
		// what is still empty afterwards.
		OAuthAttributes.applyConnection(item, settings);
		setDefault(item, "OAuthAuthorizationURL", authorizationUrl);
		setDefault(item, "OAuthAccessTokenURL", tokenUrl);
		setDefault(item, "Scope", scope);
	}

	private static void setDefault(RSBItem item, String name, String value) throws RSBException {
		// The attribute is written only when the item's value is null or empty and the default is
		// non-empty, so a null or empty default leaves the item unchanged.
		if (StringUtils.isNullOrEmpty(item.getAttr(name)) && !StringUtils.isNullOrEmpty(value)) {
			item.setAttr(name, value);
		}
	}

	private static ConnectionSettings settings(RSBContext context) {
		// The cast requires the context object under "connection" to be a ConnectionSettings; any
		// other type throws ClassCastException.
		return (ConnectionSettings) context.getObject("connection");
	}
}
