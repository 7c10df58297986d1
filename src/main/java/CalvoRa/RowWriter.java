package CalvoRa;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

/** Adds rows of a ResultSet, each with one value per column. */
public class RowWriter {
  final List<List<String>> rows = new ArrayList<List<String>>();
  private ColumnMetadata[] columns = new ColumnMetadata[0];

  public void setColumns(ColumnMetadata[] cols) {
    columns = cols;
  }

  /** A row must hold one value (a String or null) per column. */
  public void addRow(List<?> row) throws RSBException {
    if (row.size() != columns.length) {
      throw new RSBException("", "The row has " + row.size() + " values but the result has " + columns.length
          + " columns.");
    }
    List<String> values = new ArrayList<String>();
    for (Object v : row) {
      values.add((String) v);
    }
    rows.add(values);
  }
}
