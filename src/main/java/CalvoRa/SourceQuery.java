package CalvoRa;

/**
 * A FROM source that is a subquery.
 */
public class SourceQuery extends ValueSource {
	public SourceQuery(TableName source) {
		super(source);
	}
}
