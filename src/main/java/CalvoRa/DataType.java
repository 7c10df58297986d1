package CalvoRa;

/**
 * The type of a Value.
 */
public enum DataType {
	STRING, NUMBER, BOOLEAN, DATETIME, NULL
}
