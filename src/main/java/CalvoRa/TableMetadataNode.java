package CalvoRa;

/** The query node of a table-metadata query, such as SELECT * FROM sys_tables. */
public class TableMetadataNode extends QueryNode {
  private final String metadataTable;

  public TableMetadataNode(String metadataTable) {
    this.metadataTable = metadataTable;
  }

  @Override
  public String toString() {
    return "SELECT * FROM " + metadataTable;
  }
}
