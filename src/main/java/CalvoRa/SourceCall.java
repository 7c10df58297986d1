package CalvoRa;

/**
 * A FROM source that is a table-valued function call.
 */
public class SourceCall extends ValueSource {
	public SourceCall(TableName source) {
		super(source);
	}
}
