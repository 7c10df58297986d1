package CalvoRa;

/**
 * Typed settings: getSetting(ConnectionProperty) reads the setting of the same name as an Integer
 * (HttpInBufferSize) or as a comma list (the others).
 */
public enum ConnectionProperty {
	HttpInBufferSize,
	ReplicationTimeCheckColumns,
	QueryFullMetadata
}
