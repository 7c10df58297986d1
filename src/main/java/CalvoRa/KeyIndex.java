package CalvoRa;

/** One row of index information, in the shape of JDBC's getIndexInfo. */
public class KeyIndex {
  public final String catalog;
  public final String schema;
  public final String table;
  public final String indexName;
  public final String column;
  public final boolean unique;
  public final boolean primaryKey;
  /** A java.sql.DatabaseMetaData table index type. */
  public final int type;
  /** "A" for ascending, "D" for descending. */
  public final String ascOrDesc;
  public final int ordinal;
  public final String filterCondition;

  public KeyIndex(String catalog, String schema, String table, String indexName, String column, boolean unique,
      boolean primaryKey, int type, String ascOrDesc, int ordinal, String filterCondition) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.indexName = indexName;
    this.column = column;
    this.unique = unique;
    this.primaryKey = primaryKey;
    this.type = type;
    this.ascOrDesc = ascOrDesc;
    this.ordinal = ordinal;
    this.filterCondition = filterCondition;
  }
}
