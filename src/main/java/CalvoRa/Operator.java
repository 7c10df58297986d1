package CalvoRa;

/**
 * The operator of a Comparison.
 */
public enum Operator {
	NONE, EQUAL, BIGGER_EQUAL, BIGGER, SMALLER_EQUAL, SMALLER, NOT_EQUAL, IS_NOT, IS, FALSE, LIKE, IN, NOT_IN, CONTAINS, CUSTOM
}
