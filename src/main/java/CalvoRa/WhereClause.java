package CalvoRa;

/**
 * A condition of a WHERE clause: a Comparison, or a BinaryExpr joining two conditions.
 */
public abstract class WhereClause extends Expression {
}
