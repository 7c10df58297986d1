package CalvoRa;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Resolves the resources behind a URI and the connection settings a file request carries.
 */
public final class PathUtil {

	/** Connection settings and the request attributes that carry them (the names S3 downloads read). */
	private static final String[] CONNECTION_ATTRIBUTES = {
		"ProxyServer", "proxy_server", "ProxyPort", "proxy_port", "ProxyUser", "proxy_user",
		"ProxyPassword", "proxy_password", "ProxyAuthScheme", "proxy_authscheme", "ProxySSLType", "proxy_ssltype",
		"ProxyAutoDetect", "proxy_auto", "FirewallServer", "firewall_server", "FirewallType", "firewall_type",
		"FirewallUser", "firewall_user", "FirewallPassword", "firewall_password", "FirewallPort", "firewall_port",
		"Timeout", "timeout" };

	private PathUtil() {
	}

	/** Sets the connection's proxy, firewall and timeout settings on the request, where it has none. */
	public static void applyConnection(RSBContext context, RSBItem settings, Connection connection) {
		for (int i = 0; i < CONNECTION_ATTRIBUTES.length; i += 2) {
			String value = connection.getProperty(CONNECTION_ATTRIBUTES[i]);
			if (value != null && !value.isEmpty() && settings.getAttr(CONNECTION_ATTRIBUTES[i + 1], 0) == null) {
				settings.setAttr(CONNECTION_ATTRIBUTES[i + 1], value);
			}
		}
	}

	/**
	 * The table's resource: the uri, or else the connection's URI setting; with firstFile a folder
	 * gives its first XML file. Null when there is no URI.
	 */
	public static String[] resolveTableInfo(String uri, RSBContext context, RSBItem input, boolean firstFile) throws RSBException {
		if (uri == null || uri.isEmpty()) {
			uri = ((ConnectionSettings) context.getObject("connection")).getProperty("URI");
		}
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		ArrayList<String> files = listXmlFiles(uri);
		return new String[] { (firstFile && !files.isEmpty()) ? files.get(0) : uri };
	}

	/** A local folder's XML files by name, or the URI itself; none for an empty URI. */
	static ArrayList<String> listXmlFiles(String uri) {
		ArrayList<String> result = new ArrayList<String>();
		if (uri == null || uri.isEmpty()) {
			return result;
		}
		File[] files = null;
		if (ConnectionTypeResolver.detect(uri, null) == ConnectionType.LOCAL_FILE) {
			files = new File(ConnectionTypeResolver.localPath(uri)).listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		}
		if (files == null) {
			result.add(uri);
			return result;
		}
		Arrays.sort(files);
		for (File file : files) {
			result.add(file.getPath());
		}
		return result;
	}
}
