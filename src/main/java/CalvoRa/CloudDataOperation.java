/*
 * Obtains OAuth authorization URLs or access tokens for cloud storage connections. exec reads the
 * connection settings and input, works out which provider the data source belongs to, and hands
 * off to runOperation. runOperation builds one request item, applies any provider-specific
 * preparation, then dispatches on the requested operation. The instance also serves as the
 * callback for provider calls: fireItem maps each returned item's OAuth response attributes and
 * pushes it to the context saved by exec, so exec must run before any callback fires.
 */
package CalvoRa;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class CloudDataOperation implements RSBCallback, RSBOperation {
	/**
	 * Set by exec and read by fireItem; stays null until exec runs.
	 */
	private RSBContext context = null;
	@Override
	public void fireItem(RSBItem item) throws RSBException {
		OAuthAttributes.mapOAuthResponseAttrs(item);
		context.pushItem();
	}
	@Override
	public String info() {
		return "";
	}
	@Override
	public void exec(RSBContext context) throws RSBException {
		this.context = context;
		ConnectionSettings connectionSettings = (ConnectionSettings) this.context.getObject("connection");
		// The data source falls back in order: the DataSource property, then the URI property,
		// then the URI input.
		String dataSourceUri = StringUtils.defaultIfEmpty(connectionSettings.getProperty("DataSource"), StringUtils.defaultIfEmpty(connectionSettings.getProperty("URI"), this.context.getInput("URI")));
		// An explicit ConnectionType input takes precedence over the connection property.
		ConnectionType ct = ConnectionTypeResolver.parse(StringUtils.defaultIfEmpty(this.context.getInput("ConnectionType"), connectionSettings.getProperty("ConnectionType")));
		ConnectionTypeResolver.validate(ct, dataSourceUri);
		// The type is inferred from the URI and settings only when it is still UNKNOWN after
		// validation.
		if (ct == ConnectionType.UNKNOWN) {
			ct = ConnectionTypeResolver.detect(dataSourceUri, connectionSettings);
		}
		runOperation(ct, connectionSettings, this.context, this);
	}
	private static void runOperation(ConnectionType ct, ConnectionSettings connectionSettings, RSBContext context, RSBCallback cb) throws RSBException {
		// Connection attributes go into the item first, then the input item's attributes are
		// copied in.
		RSBItem item = context.createItem();
		ConnectionHelper.applyConnectionAttributes(item, connectionSettings);
		StringUtils.copyAttributes(context.getInputItem(), item, false);
		if (ct == ConnectionType.BOX) {
			CloudOperations.prepareBox(context, item);
		} else if (ct == ConnectionType.GOOGLE_DRIVE) {
			CloudOperations.prepareGoogleDrive(context, item);
		} else if (ct == ConnectionType.GOOGLE_CLOUD_STORAGE) {
			CloudOperations.prepareGoogleCloudStorage(context, item);
		} else if (ct == ConnectionType.DROPBOX) {
			CloudOperations.prepareDropbox(context, item);
		} else if (ct == ConnectionType.SHARE_POINT_REST) {
			CloudOperations.prepareSharePoint(item, context);
		} else if (ct == ConnectionType.ONE_DRIVE) {
			CloudOperations.prepareOneDrive(context, item);
		} else if (ct == ConnectionType.ADL) {
			CloudOperations.prepareAzureDataLake(context, item);
		} else if (ct == ConnectionType.ABFSS || ct == ConnectionType.ABFS) {
			CloudOperations.prepareAbfs(item, connectionSettings);
		} 
		else if (ct == ConnectionType.AZURE_BLOB) {
			CloudOperations.prepareAzureBlob(item, connectionSettings);
		} else if (ct == ConnectionType.IBM_OBJECT_STORAGE) {
			CloudOperations.prepareIbmObjectStorage(context, item, connectionSettings);
		} else {
			if (!StringUtils.isNullOrEmpty(connectionSettings.getProperty("SSOProperties"))) {
				SsoHelper.applySsoProperties(connectionSettings, item);
				AuthMode authMode = SsoHelper.getAuthMode(connectionSettings);
				if ((ct == ConnectionType.AMAZON_S3) && (authMode != AuthMode.AZURE_AD)) {
					ct = ConnectionType.UNKNOWN;
				}
			}
		}
		String operation = context.getInput("operation");
		// Every branch below matches GetOAuthAuthorizationURL case-insensitively as the URL
		// request, and most treat any other operation value as a token request.
		boolean requestingAuthorizationUrl = StringUtils.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL");
		if (ct == ConnectionType.BOX) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getBoxAuthorizationUrl(context, item);
			} else {
				// grant_type must be exactly REFRESH, case-sensitive. The stored oauthrefreshtoken
				// is then copied into refresh_token for the refresh call.
				if (!StringUtils.isNullOrEmpty(item.getAttr("grant_type")) && (item.getAttr("grant_type").equals("REFRESH"))) {
					item.setAttr("refresh_token", item.getAttr("oauthrefreshtoken"));
					CloudOperations.refreshBoxAccessToken(context, item);
				} else {
					CloudOperations.getBoxAccessToken(context, item);
				}
			}
		} else if ((ct == ConnectionType.GOOGLE_CLOUD_STORAGE) || (ct == ConnectionType.GOOGLE_DRIVE)) {
			// Request attributes are mapped before the defaults are filled, so a default only
			// applies to a value that is still empty after mapping.
			mapRequestAttributes(item);
			applyGoogleDefaults(item);
			if (requestingAuthorizationUrl) {
				CloudOperations.getGoogleAuthorizationUrl(context, item, cb);
			} else {
				CloudOperations.getGoogleAccessToken(context, item, cb);
			}
		} else if (ct == ConnectionType.DROPBOX) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getDropboxAuthorizationUrl(context, item, cb);
			} else if (StringUtils.equalsIgnoreCase(operation, "RefreshOAuthAccessToken")) {
				CloudOperations.refreshDropboxAccessToken(context, item, cb);
			} else {
				CloudOperations.getDropboxAccessToken(context, item, cb);
			}
		} else if (ct == ConnectionType.SHARE_POINT_REST) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getSharePointAuthorizationUrl(context, item, cb);
			} else {
				CloudOperations.getSharePointAccessToken(context, item, cb);
			}
		} else if (ct == ConnectionType.ONE_DRIVE) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getOneDriveAuthorizationUrl(context, item, cb);
			} else {
				CloudOperations.getOneDriveAccessToken(context, item, cb);
			}
		} else if ((ct == ConnectionType.ADL) || (ct == ConnectionType.ABFSS) || (ct == ConnectionType.ABFS)) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getAzureDataLakeAuthorizationUrl(context, item, cb);
			} else {
				CloudOperations.getAzureDataLakeAccessToken(context, item, cb);
			}
		} else if (ct == ConnectionType.AMAZON_S3) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getAmazonS3AuthorizationUrl(context, item, cb);
			} else {
				CloudOperations.getAmazonS3AccessToken(context, item, cb);
			}
		} else if (ct == ConnectionType.AZURE_BLOB) {
			if (requestingAuthorizationUrl) {
				CloudOperations.getAzureBlobAuthorizationUrl(context, item, cb);
			} else {
				CloudOperations.getAzureBlobAccessToken(context, item, cb);
			}
		} else if (ct == ConnectionType.IBM_OBJECT_STORAGE) {
			// IBM Object Storage only handles GetOAuthAccessToken; any other operation, including
			// the authorization URL request, does nothing.
			if (StringUtils.equalsIgnoreCase(operation, "GetOAuthAccessToken")) {
				CloudOperations.getIbmAccessToken(context, item, cb);
			}
		} else {
			if (requestingAuthorizationUrl) {
				context.call(new OAuthAuthorizationUrlOperation(), item);
			} else {
				// The generic token operation sees a refresh request through GrantType, which
				// mirrors grant_type here.
				if (!StringUtils.isNullOrEmpty(item.getAttr("grant_type")) && (item.getAttr("grant_type").equals("REFRESH"))) {
					item.setAttr("GrantType", "REFRESH");
				}
				context.call(new OAuthAccessTokenOperation(), item);
			}
		}
	}
	/**
	 * Fills only attributes that are still empty: web auth mode, offline access, and a scope
	 * spanning both Drive and Cloud Storage, so one token serves either Google connection type.
	 */
	private static void applyGoogleDefaults(RSBItem item) throws RSBException {
		if (StringUtils.isNullOrEmpty(item.getAttr("authmode"))) {
			item.setAttr("authmode", "WEB");
		}
		if (StringUtils.isNullOrEmpty(item.getAttr("scope"))) {
			String scope = "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/devstorage.full_control";
			item.setAttr("scope", scope);
		}
		if (StringUtils.isNullOrEmpty(item.getAttr("access_type"))) {
			item.setAttr("access_type", "OFFLINE");
		}
	}
	private static void mapRequestAttributes(RSBItem item) throws RSBException {
		OAuthAttributes.mapOAuthRequestAttrs(item);
	}
}
