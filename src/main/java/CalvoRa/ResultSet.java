package CalvoRa;

import java.util.ArrayList;
import java.util.List;

/** An in-process result: its columns and the rows its writer added. */
public class ResultSet {
  private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
  private final RowWriter writer = new RowWriter();

  public List<ColumnMetadata> getColumns() {
    return columns;
  }

  public RowWriter getWriter() {
    return writer;
  }

  /** The rows written so far, each a list of values in column order. */
  public List<List<String>> getRows() {
    return writer.rows;
  }
}
