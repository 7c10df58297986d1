package CalvoRa;

/**
 * A possibly qualified object name: catalog.schema.name, where catalog and schema may be null.
 */
public class TableName {
  private final String catalog;
  private final String schema;
  private final String name;

  public TableName(String name) {
    this(null, null, name);
  }

  public TableName(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  /** The parts that are given, joined with ".". */
  public String getQualifiedName() {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] { catalog, schema }) {
      if (!StringUtils.isEmpty(part)) {
        sb.append(part).append('.');
      }
    }
    return sb.append(name).toString();
  }
}
