package CalvoRa;

/**
 * The parse result of one SQL statement: its text, its query tree (null when it has none), the
 * procedure an EXEC or CALL names, and whether it is a query-cache statement.
 */
public class ParsedStatement implements Cloneable {
	private final String text;
	private QueryNode query;
	private final TableName procedure;
	private final boolean queryCache;

	public ParsedStatement(String text, QueryNode query) {
		this(text, query, null, false);
	}

	public ParsedStatement(String text, QueryNode query, TableName procedure, boolean queryCache) {
		this.text = text;
		this.query = query;
		this.procedure = procedure;
		this.queryCache = queryCache;
	}

	public String getText() {
		return text;
	}

	public QueryNode getQuery() {
		return query;
	}

	/**
	 * The query when it is a SELECT, otherwise null.
	 */
	public SelectQuery getSelect() {
		return query instanceof SelectQuery ? (SelectQuery) query : null;
	}

	public TableName getProcedure() {
		return procedure;
	}

	public boolean isQueryCache() {
		return queryCache;
	}

	/**
	 * The copy has its own query node, so changing the copy's select leaves this statement intact.
	 */
	@Override
	public Object clone() {
		try {
			ParsedStatement copy = (ParsedStatement) super.clone();
			if (query != null) {
				copy.query = query.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
