package CalvoRa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/** A JDBC-like column description with a free-form attribute map ("IsPseudoColumn", "other:*", ...). */
public class ColumnMetadata {
  private final String name;
  private final int dataType;
  private final int columnSize;
  private String catalog;
  private String schema;
  private String tableName;
  private boolean key;
  private boolean readOnly;
  private String description;
  private final Map<String, String> attributes = new LinkedHashMap<String, String>();

  /** sqlType is a java.sql.Types code. */
  public ColumnMetadata(String name, int sqlType, int columnSize) {
    this.name = name;
    this.dataType = sqlType;
    this.columnSize = columnSize;
  }

  /** Settings copied into ColumnListOperation's input when they are set. */
  private static final String[] LIST_INPUTS = { "TypeDetectionScheme", "ColumnCount", "ignoreTypes",
      "PreferredDateFormats", "PreferredTimeFormats", "culture", "IncludeResourceColumns" };

  /**
   * The table's columns: ColumnListOperation run for it through the host's getFeed on a context
   * holding the connection, less the read-only or pseudo columns that the options leave out.
   */
  static ColumnMetadata[] list(ConnectionSettings connection, String table, FetchOptions options) throws RSBException {
    RSBContext context = new RSBContext();
    context.setObject("connection", connection);
    RSBItem input = context.createItem();
    input.setAttr("tablename", table);
    for (String name : LIST_INPUTS) {
      if (connection.getProperty(name) != null) {
        input.setAttr(name, connection.getProperty(name));
      }
    }
    List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
    for (RSBItem row : context.getFeed(new ColumnListOperation(), input)) {
      ColumnMetadata c = fromRow(row);
      if ((options.includeReadonly || !c.readOnly)
          && (options.includePseudoColumns || !"true".equalsIgnoreCase(c.getAttribute("IsPseudoColumn")))) {
        columns.add(c);
      }
    }
    return columns.toArray(new ColumnMetadata[0]);
  }

  /**
   * A column from a row that ColumnListOperation pushed: ColumnName, TableName, BaseSchemaName,
   * BaseCatalogName, IsKey, DataTypeName, Description, IsReadOnly, Required and other:* attributes.
   */
  static ColumnMetadata fromRow(RSBItem row) throws RSBException {
    String type = row.getAttr("DataTypeName");
    ColumnMetadata c = new ColumnMetadata(row.getAttr("ColumnName"), TypeMapper.getSqlType(type),
        TypeMapper.getSize(type));
    c.catalog = row.getAttr("BaseCatalogName");
    c.schema = row.getAttr("BaseSchemaName");
    c.tableName = row.getAttr("TableName");
    c.key = "true".equalsIgnoreCase(row.getAttr("IsKey"));
    c.readOnly = "true".equalsIgnoreCase(row.getAttr("IsReadOnly"));
    c.description = row.getAttr("Description");
    for (String attr : row.listAttrs()) {
      if ((attr.toLowerCase().startsWith("other:") || attr.equalsIgnoreCase("IsPseudoColumn")) && row.getAttr(attr) != null) {
        c.attributes.put(attr, row.getAttr(attr));
      }
    }
    if (row.getAttr("Required") != null) {
      c.attributes.put("IsRequired", row.getAttr("Required"));
    }
    return c;
  }

  public String getName() {
    return name;
  }

  public int getDataType() {
    return dataType;
  }

  public int getColumnSize() {
    return columnSize;
  }

  /** Numeric columns have their size as precision; others have none. */
  public int getPrecision() {
    return TypeMapper.isNumeric(dataType) ? columnSize : 0;
  }

  public int getScale() {
    return 0;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public boolean isKey() {
    return key;
  }

  /** Key columns are never null. */
  public boolean isNullable() {
    return !key;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The referenced columns, as dotted text such as "[idx=]cat.schema.table.col[, ...]"; a caller's
   * columns supply it, and CSV columns reference none.
   */
  public String getReferences() {
    return null;
  }

  public String getAttribute(String name) {
    return attributes.get(name);
  }

  public Set<String> getAttributeNames() {
    return attributes.keySet();
  }
}
