package CalvoRa;

/**
 * A FROM source that is an expression.
 */
public class SourceExpr extends ValueSource {
	public SourceExpr(TableName source) {
		super(source);
	}
}
