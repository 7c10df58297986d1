package CalvoRa;

/**
 * A parsed SQL statement, the whole of what one query text asks.
 */
public abstract class SqlStatement extends QueryNode {
}
