package CalvoRa;

import java.util.Map;

/**
 * The connection the host builds from a connection string:
 * new RestConnection(ConnectionHelper.parseConnectionString(text, true)).
 */
public class RestConnection extends Connection {

	public RestConnection(Map<?, ?> settings) {
		super(settings);
	}

	/** The settings the file table options are read from: the connection's own. */
	public ConnectionSettings getSettings() {
		return this;
	}
}
