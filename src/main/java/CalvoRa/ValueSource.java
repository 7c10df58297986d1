package CalvoRa;

/**
 * An item of a FROM clause, naming its source (null when it has none).
 */
public abstract class ValueSource {
	private final TableName source;

	protected ValueSource(TableName source) {
		this.source = source;
	}

	public TableName getSource() {
		return source;
	}
}
