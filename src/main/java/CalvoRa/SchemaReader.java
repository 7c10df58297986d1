package CalvoRa;

import java.util.List;

/**
 * Reads a table's column names; it throws for a table it does not know.
 */
public interface SchemaReader {
    List<String> getColumns(TableIdentifier table) throws Exception;
}
