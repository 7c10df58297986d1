/*
 * Holds the parts of a parsed SELECT and writes them back out as SQL text. The output is the
 * columns, or * when the column list is null, then the comma-separated FROM tables, then each
 * join's text in order. The table list is a copy of the constructor's arguments and, like the join
 * list, is returned live, so callers add joins through getJoins.
 */
package CalvoRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT: its columns (null for SELECT *), the tables of its FROM and the joins after the first
 * of them.
 */
public class SelectQuery extends SqlStatement {
    private ItemList<Identifier> columns;
    private final List<TableReference> tables;
    private final List<JoinNode> joins = new ArrayList<>();

    /**
     * A null column list means SELECT *; with no tables, toString ends in " FROM ".
     */
    public SelectQuery(ItemList<Identifier> columns, TableReference... tables) {
        this.columns = columns;
        this.tables = new ArrayList<>(Arrays.asList(tables));
    }

    public boolean isSelectAll() {
        return columns == null;
    }

    public ItemList<Identifier> getColumns() {
        return columns;
    }

    public void setColumns(ItemList<Identifier> columns) {
        this.columns = columns;
    }

    public List<TableReference> getTables() {
        return tables;
    }

    public List<JoinNode> getJoins() {
        return joins;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (columns == null) {
            sb.append('*');
        } else {
            for (int i = 0; i < columns.size(); i++) {
                // Only each column's name is written, so columns a and b give "SELECT a, b".
                sb.append(i == 0 ? "" : ", ").append(columns.get(i).getName());
            }
        }
        sb.append(" FROM ");
        for (int i = 0; i < tables.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(tables.get(i));
        }
        // Joins are appended with no separator added here.
        for (JoinNode join : joins) {
            sb.append(join);
        }
        return sb.toString();
    }
}
