package CalvoRa;

/**
 * A parenthesised list of expressions, such as the right side of IN.
 */
public class ExprList extends Expression {
	private final Expression[] items;

	public ExprList(Expression... items) {
		this.items = items;
	}

	public Expression[] getItems() {
		return items;
	}
}
