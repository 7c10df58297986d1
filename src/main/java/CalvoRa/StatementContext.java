package CalvoRa;

/**
 * Per-statement settings, kept in the context object "statement". An unrestricted statement may be
 * logged even on a restricted connection.
 */
public class StatementContext {
	private final boolean unrestricted;

	public StatementContext(boolean unrestricted) {
		this.unrestricted = unrestricted;
	}

	public boolean isUnrestricted() {
		return unrestricted;
	}
}
