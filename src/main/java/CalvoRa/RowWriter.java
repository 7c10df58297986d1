package CalvoRa;

import java.util.ArrayList;
import java.util.List;

/** Adds rows of a ResultSet, each with one value per column, in the order the caller set the columns. */
public class RowWriter {
  final List<List<String>> rows = new ArrayList<List<String>>();

  /** The columns are kept by the ResultSet; a row carries their values in that order. */
  public void setColumns(ColumnMetadata[] cols) {
  }

  /** A row holds one value (a String or null) per column. */
  public void addRow(List<?> row) {
    List<String> values = new ArrayList<String>();
    for (Object v : row) {
      values.add((String) v);
    }
    rows.add(values);
  }
}
