package CalvoRa;

import java.util.Hashtable;
import java.util.Map;

import rssbus.RSBException;

/**
 * A connection's settings, from a parsed connection string. Names are matched ignoring case (they
 * are kept lower-cased); getSetting(String) and getProperty(String) are one lookup.
 */
public class ConnectionSettings {
	private final Hashtable<String, String> settings = new Hashtable<>();
	private Logger logger;

	public ConnectionSettings(Map<?, ?> settings) {
		for (Map.Entry<?, ?> e : settings.entrySet()) {
			this.settings.put(e.getKey().toString().toLowerCase(), String.valueOf(e.getValue()));
		}
	}

	/** The value, or null when the setting is absent. */
	public String getSetting(String name) {
		return name == null ? null : settings.get(name.toLowerCase());
	}

	public String getProperty(String name) {
		return getSetting(name);
	}

	/** HttpInBufferSize as an Integer, the others as String[]; null when unset. */
	public Object getSetting(ConnectionProperty p) throws RSBException {
		String value = getSetting(p.name());
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		return p == ConnectionProperty.HttpInBufferSize ? (Object) StringUtils.parseInt(value) : StringUtils.splitValues(value, ",");
	}

	/** The comma list, or dflt when the setting is unset. */
	public String[] getSettingArray(ConnectionProperty p, String[] dflt) {
		String value = getSetting(p.name());
		return StringUtils.isEmpty(value) ? dflt : StringUtils.splitValues(value, ",");
	}

	/** The lower-cased names of the settings. */
	public String[] getSettingNames() {
		return settings.keySet().toArray(new String[0]);
	}

	/** The logger writing to the Logfile setting's file at the Verbosity setting (default 1), or null without Logfile. */
	public synchronized Logger getLogger() {
		if (logger == null && !StringUtils.isEmpty(getSetting("Logfile"))) {
			logger = new Logger(getSetting("Logfile"), StringUtils.parseIntOr(getSetting("Verbosity"), 1));
		}
		return logger;
	}

	public String getCatalog() {
		return getSetting("Catalog");
	}

	public String getSchema() {
		return getSetting("Schema");
	}

	/** The columns ColumnListOperation lists for the table (the connection must be a Connection). */
	public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception {
		return ColumnMetadata.list(this, table, new FetchOptions());
	}

	/** The CSV files in the URI folder (or the URI file) whose name matches; all of them for an empty name. */
	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
		return TableInfo.list(this, table).toArray();
	}

	/** There are no views. */
	public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
		return new TableInfo[0];
	}
}
