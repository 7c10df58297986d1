package CalvoRa;

import java.util.List;

/**
 * A rewrite pass over a parsed query for selects over "FROM a, b", choosing the join kind from
 * the join option. Problems go to exceptions.
 */
public abstract class ImplicitJoinHandler {
    protected final JoinOptions joinOption;
    protected final SchemaReader schemaReader;
    protected final List<Exception> exceptions;

    protected ImplicitJoinHandler(JoinOptions joinOption, SchemaReader schemaReader, List<Exception> exceptions) {
        this.joinOption = joinOption;
        this.schemaReader = schemaReader;
        this.exceptions = exceptions;
    }

    protected abstract void rewrite(QueryNode node);

    protected abstract boolean canRewrite(QueryNode node);

    /** True for a select with two or more tables in FROM and no join yet. */
    protected boolean isJoinCandidate(QueryNode node) {
        return node instanceof SelectQuery && ((SelectQuery) node).getTables().size() > 1 && ((SelectQuery) node).getJoins().isEmpty();
    }

    public void handle(QueryNode node) {
        if (canRewrite(node)) {
            rewrite(node);
        }
    }
}
