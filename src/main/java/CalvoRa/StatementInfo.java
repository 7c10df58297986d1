package CalvoRa;

/**
 * A statement prepared for execution: the parsed statement, how many tables it touches, its
 * QueryModes bits, its options and its statement context.
 */
public class StatementInfo {
	private final ParsedStatement statement;
	private final int tableCount;
	private final int mode;
	private final Object options;
	private StatementContext context;

	public StatementInfo(ParsedStatement statement, int tableCount, int mode, Object options) {
		this.statement = statement;
		this.tableCount = tableCount;
		this.mode = mode;
		this.options = options;
	}

	public ParsedStatement getStatement() {
		return statement;
	}

	public int getTableCount() {
		return tableCount;
	}

	public int getMode() {
		return mode;
	}

	public Object getOptions() {
		return options;
	}

	public StatementContext getContext() {
		return context;
	}

	public void setContext(StatementContext context) {
		this.context = context;
	}
}
