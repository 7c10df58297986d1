package CalvoRa;

/**
 * The operator of a BinaryExpr.
 */
public enum LogicalOperator {
	And, Or
}
