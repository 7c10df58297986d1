package CalvoRa;

/**
 * A FROM source that is a table.
 */
public class SourceTable extends ValueSource {
	public SourceTable(TableName source) {
		super(source);
	}
}
