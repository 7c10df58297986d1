/*
 * Rewrites a query node that qualifies for an implicit join by attaching a join node whose type
 * follows the inherited join option. Nodes rejected by the inherited isJoinCandidate check are not
 * rewritten. Errors go to the shared exceptions list, and rewrite casts the node to SelectQuery.
 */
package CalvoRa;

import java.util.List;

final class ImplicitJoinRewriter extends ImplicitJoinHandler {
    public ImplicitJoinRewriter(JoinOptions allowedImplicitJoins, SchemaReader schemaReader, List<Exception> exceptions) {
        super(allowedImplicitJoins, schemaReader, exceptions);
    }
    @Override
    protected void rewrite(QueryNode node) {
        // A cross join is built without a table reference. An option that matches none of the four
        // cases leaves the node unchanged.
        JoinNode join = null;
        if (JoinOptions.ImplicitCrossJoin == joinOption) {
            join = new JoinNode(null, schemaReader, JoinType.CROSS);
        } else if (JoinOptions.ImplicitNaturalJoin == joinOption) {
            join = new JoinNode(new TableReference(null, schemaReader), schemaReader, JoinType.NATURAL);
        } else if (JoinOptions.ImplicitCommaJoin == joinOption) {
            join = new JoinNode(new TableReference(null, schemaReader), schemaReader, JoinType.COMMA);
        } else if (JoinOptions.ImplicitInnerJoin == joinOption) {
            join = new JoinNode(new TableReference(null, schemaReader), schemaReader, JoinType.INNER);
        }
        if (join == null) {
            return;
        }
        join.attach((SelectQuery) node, exceptions);
    }
    @Override
    protected boolean canRewrite(QueryNode node) {
        return isJoinCandidate(node);
    }
}
