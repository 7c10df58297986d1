package CalvoRa;

import rssbus.RSBException;

/** The ordered columns of one or more tables, looked up by plain or table-qualified name. */
public class ColumnSet {
  private final ColumnMetadata[] columns;

  public ColumnSet(ColumnMetadata[] columns) {
    this.columns = columns;
  }

  public int size() {
    return columns.length;
  }

  public ColumnMetadata get(int i) {
    return columns[i];
  }

  public boolean isEmpty() {
    return columns.length == 0;
  }

  public String getTableName(int i) {
    return columns[i].getTableName();
  }

  /**
   * The position of the column of that name in that table, ignoring case, or -1. A null table
   * matches nothing. The aliases are not used by CSV tables.
   */
  public int indexOf(String table, String tableAlias, String column, String columnAlias) {
    for (int i = 0; table != null && i < columns.length; i++) {
      if (table.equalsIgnoreCase(columns[i].getTableName()) && columns[i].getName().equalsIgnoreCase(column)) {
        return i;
      }
    }
    return -1;
  }

  /** The one column of that name in any table; a name found twice, or not at all, is an error. */
  public ColumnMetadata find(String column) throws RSBException {
    ColumnMetadata found = null;
    for (ColumnMetadata c : columns) {
      if (c.getName().equalsIgnoreCase(column)) {
        if (found != null) {
          throw new RSBException("", "The column name " + column + " is ambiguous.");
        }
        found = c;
      }
    }
    if (found == null) {
      throw new RSBException("", "The column " + column + " could not be found.");
    }
    return found;
  }
}
