/*
 * Holds a parsed AND/OR condition as a node whose operands and operator are final, set only by the
 * constructor and returned as stored.
 */
package CalvoRa;

/**
 * The AND or OR of two conditions.
 */
public class BinaryExpr extends WhereClause {
	private final Expression left;
	private final LogicalOperator operator;
	private final Expression right;

	/**
	 * Operands are kept as given, with no null checks.
	 */
	public BinaryExpr(Expression left, LogicalOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public LogicalOperator getLogicalOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}
}
