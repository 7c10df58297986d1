package CalvoRa;

import java.sql.Types;

/** Maps between java.sql.Types codes and the type names of column lists and API scripts. */
public final class TypeMapper {
  public static final IndexEntry[] EMPTY = new IndexEntry[0];

  private TypeMapper() {
  }

  /** The API script xs:type name of a java.sql.Types code. */
  public static String getTypeName(int sqlType) {
    switch (sqlType) {
      case Types.INTEGER:
        return "int";
      case Types.BIGINT:
        return "long";
      case Types.DECIMAL:
        return "decimal";
      case Types.BOOLEAN:
        return "boolean";
      case Types.DATE:
        return "date";
      case Types.TIME:
        return "time";
      case Types.TIMESTAMP:
        return "datetime";
      default:
        return "string";
    }
  }

  /** The java.sql.Types code of a column list's DataTypeName (string, int, long, decimal, bool, date, time, datetime). */
  static int getSqlType(String typeName) {
    switch (typeName == null ? "" : typeName.toLowerCase()) {
      case "int":
        return Types.INTEGER;
      case "long":
        return Types.BIGINT;
      case "decimal":
        return Types.DECIMAL;
      case "bool":
        return Types.BOOLEAN;
      case "date":
        return Types.DATE;
      case "time":
        return Types.TIME;
      case "datetime":
        return Types.TIMESTAMP;
      default:
        return Types.VARCHAR;
    }
  }

  /** The column size reported for a DataTypeName. */
  static int getSize(String typeName) {
    switch (getSqlType(typeName)) {
      case Types.INTEGER:
        return 10;
      case Types.BIGINT:
        return 19;
      case Types.DECIMAL:
        return 38;
      case Types.BOOLEAN:
        return 1;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 8;
      case Types.TIMESTAMP:
        return 23;
      default:
        return 2000;
    }
  }

  static boolean isNumeric(int sqlType) {
    return sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.DECIMAL;
  }

  /** The name of a referenced key: the given parts joined with "_", for example "orders_id". */
  public static String buildKeyName(String catalog, String schema, String table, String column) {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] { catalog, schema, table, column }) {
      if (!StringUtils.isEmpty(part)) {
        sb.append(sb.length() > 0 ? "_" : "").append(part);
      }
    }
    return sb.toString();
  }

  /** The default foreign-key name: "FK_", the owning column's key name, "_", the referenced key name. */
  public static String buildKeyName(ColumnMetadata col, String catalog, String schema, String table, String column) {
    return "FK_" + buildKeyName(col.getCatalog(), col.getSchema(), col.getTableName(), col.getName()) + "_"
        + buildKeyName(catalog, schema, table, column);
  }
}
