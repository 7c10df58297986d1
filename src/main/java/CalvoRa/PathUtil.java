package CalvoRa;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Resolves the resources behind a URI.
 */
public final class PathUtil {

	private PathUtil() {
	}

	/**
	 * Nothing left to do: HTTP requests take the proxy, firewall and timeout settings from the
	 * connection's client (ConnectionHelper.createHttpClient), and the S3 path, the only one that
	 * reads them from the request item, finds them there already, written by
	 * ConnectionHelper.applyConnectionAttributes, which the caller runs first.
	 */
	public static void applyConnection(RSBContext context, RSBItem settings, Connection connection) {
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
			files = new File(Utils.toLocalPath(uri)).listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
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

	/** The last segment of the URI, without query or fragment. */
	static String fileName(String uri) {
		return uri.replaceAll("[?#].*$", "").replaceAll("^.*[/\\\\]", "");
	}
}
