package CalvoRa;

import java.util.List;

/**
 * A table in a FROM clause. An empty one (no table yet) is filled when a join is attached.
 */
public class TableReference {
    TableIdentifier table;
    private final SchemaReader schemaReader;

    public TableReference(TableIdentifier table, SchemaReader schemaReader) {
        this.table = table;
        this.schemaReader = schemaReader;
    }

    public List<String> getColumns() throws Exception {
        return schemaReader.getColumns(table);
    }

    @Override
    public String toString() {
        return String.valueOf(table);
    }
}
