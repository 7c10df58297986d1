package CalvoRa;

import java.io.File;

import rssbus.RSBException;

/**
 * Tells where a URI's content lives, from its scheme, and reads the ConnectionType setting.
 */
public final class ConnectionTypeResolver {

	private ConnectionTypeResolver() {
	}

	/**
	 * The type the URI's form names. An absolute local path that does not exist is UNKNOWN; a
	 * relative one stays LOCAL_FILE because the caller joins it with its file location later.
	 */
	public static ConnectionType resolve(String uri, ConnectionSettings settings) {
		ConnectionType type = detect(uri, settings);
		if (type == ConnectionType.LOCAL_FILE) {
			File file = new File(Utils.toLocalPath(uri));
			if (file.isAbsolute() && !file.exists()) {
				return ConnectionType.UNKNOWN;
			}
		}
		return type;
	}

	/** The type the URI's scheme names: no scheme is a local path, an unknown scheme is UNKNOWN. */
	public static ConnectionType detect(String uri, ConnectionSettings settings) {
		if (uri == null || uri.trim().isEmpty()) {
			return ConnectionType.UNKNOWN;
		}
		ConnectionType type = byScheme(uri);
		if (type != null) {
			return type;
		}
		return uri.trim().matches("(?s)[A-Za-z][A-Za-z0-9+.-]+://.*") ? ConnectionType.UNKNOWN : ConnectionType.LOCAL_FILE;
	}

	/** A ConnectionType value, by constant or display name ignoring case, spaces and "_"; empty or Auto is UNKNOWN. */
	public static ConnectionType parse(String name) throws RSBException {
		String key = plain(name);
		if (key.isEmpty()) {
			return ConnectionType.UNKNOWN;
		}
		for (ConnectionType type : ConnectionType.values()) {
			if (key.equals(plain(type.name())) || key.equals(plain(type.displayName))) {
				return type;
			}
		}
		throw new RSBException("ConnectionType", "Unknown ConnectionType: " + name + ".");
	}

	/**
	 * Refuses a URI whose scheme names another type than the one given. UNKNOWN, a URI without a
	 * known scheme, and an HTTP(S) URL for any remote type pass.
	 */
	public static void validate(ConnectionType type, String uri) throws RSBException {
		ConnectionType named = byScheme(uri);
		if (type == ConnectionType.UNKNOWN || named == null || named == type
				|| ((named == ConnectionType.HTTP || named == ConnectionType.HTTPS) && type != ConnectionType.LOCAL_FILE)) {
			return;
		}
		throw new RSBException("ConnectionType", "The URI " + uri + " does not match ConnectionType " + type.displayName + ".");
	}

	private static ConnectionType byScheme(String uri) {
		String lower = (uri == null) ? "" : uri.trim().toLowerCase();
		for (ConnectionType type : ConnectionType.values()) {
			if (type.scheme != null && lower.startsWith(type.scheme)) {
				return type;
			}
		}
		return null;
	}

	private static String plain(String name) {
		return (name == null) ? "" : name.replaceAll("[\\s_-]", "").toLowerCase();
	}
}
