package CalvoRa;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

/**
 * An explicit join of one more table onto a select's FROM. An INNER join joins on the columns the
 * new table shares with the tables before it.
 */
public class JoinNode {
    private TableReference right;
    private final SchemaReader schemaReader;
    private final JoinType type;
    private String condition = "";

    public JoinNode(TableReference right, SchemaReader schemaReader, JoinType type) {
        this.right = right;
        this.schemaReader = schemaReader;
        this.type = type;
    }

    /**
     * Turns the query's "FROM a, b, c" into "FROM a JOIN b JOIN c" of this kind: this node takes b
     * (filling its empty reference, or taking b's own when it has none), a node of the same kind
     * each table after it. Problems go to exceptions.
     */
    public void attach(SelectQuery query, List<Exception> exceptions) {
        boolean fill = right != null;
        TableReference table = query.getTables().remove(1);
        if (fill) {
            right.table = table.table;
        } else {
            right = table;
        }
        if (type == JoinType.INNER) {
            joinOn(query, exceptions);
        }
        query.getJoins().add(this);
        if (query.getTables().size() > 1) {
            new JoinNode(fill ? new TableReference(null, schemaReader) : null, schemaReader, type).attach(query, exceptions);
        }
    }

    private void joinOn(SelectQuery query, List<Exception> exceptions) {
        List<TableReference> left = new ArrayList<>(List.of(query.getTables().get(0)));
        for (JoinNode join : query.getJoins()) {
            left.add(join.right);
        }
        List<String> on = new ArrayList<>();
        try {
            for (String column : right.getColumns()) {
                for (TableReference table : left) {
                    String match = table.getColumns().stream().filter(column::equalsIgnoreCase).findFirst().orElse(null);
                    if (match != null) {
                        on.add(table + "." + match + " = " + right + "." + column);
                        break;
                    }
                }
            }
            if (on.isEmpty()) {
                exceptions.add(new RSBException("JoinNode", "The table " + right + " has no column in common with the tables it joins."));
            }
        } catch (Exception err) {
            exceptions.add(err);
        }
        condition = on.isEmpty() ? "" : " ON " + String.join(" AND ", on);
    }

    @Override
    public String toString() {
        return (type == JoinType.COMMA ? ", " : " " + type + " JOIN ") + right + condition;
    }
}
