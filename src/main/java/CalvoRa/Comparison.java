package CalvoRa;

/**
 * A predicate "left OP right", such as col = @p, col LIKE @p or col IN (@a, @b).
 */
public class Comparison extends WhereClause {
	private final Expression left;
	private final Operator operator;
	private final Expression right;

	public Comparison(Expression left, Operator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Operator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}
}
