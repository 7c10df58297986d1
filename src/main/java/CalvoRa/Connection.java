package CalvoRa;

import java.util.Map;

import rssbus.RSBException;

/**
 * The live connection: timeouts, metadata and the per-connection state store.
 */
public class Connection extends LoggingConnection {
	private final StateStore stateStore = new StateStore();

	public Connection(Map<?, ?> settings) {
		super(settings);
	}

	public boolean getSetting(String name, boolean dflt) throws RSBException {
		return StringUtils.parseBoolean(getSetting(name), dflt);
	}

	/** The Timeout setting in seconds, 60 when unset. */
	public int getSendTimeout() {
		return StringUtils.parseIntOr(getSetting("Timeout"), 60);
	}

	public int getReceiveTimeout() {
		return getSendTimeout();
	}

	public StateStore getStateStore() {
		return stateStore;
	}

	/** True when the Unrestricted setting is true. */
	public boolean isUnrestricted() {
		return ConnectionHelper.isTruthy(getSetting("Unrestricted"));
	}

	/** The options the per-table settings are read from: the connection's own settings. */
	public ConnectionSettings getOptions() {
		return this;
	}

	public String getCatalogName() {
		return getCatalog();
	}

	public String getSchemaName() {
		return getSchema();
	}

	/** The tables, as getTables gives them; there are no views to include. */
	public TableList getTableInfo(String catalog, String schema, String table, boolean includeViews) throws RSBException {
		return TableInfo.list(this, table);
	}

	public TableList getTableList(String catalog, String schema, String table) throws RSBException {
		return TableInfo.list(this, table);
	}

	public ColumnMetadata[] getColumnsWithOptions(String catalog, String schema, String table, FetchOptions options) throws Exception {
		return ColumnMetadata.list(this, table, options);
	}
}
