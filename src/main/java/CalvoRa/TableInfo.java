package CalvoRa;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * A CSV table: a file in the folder that the URI setting names (or that file itself), named by its
 * file name without extension. It carries the table metadata (catalog, schema, type, other:*
 * attributes) and the options ColumnListOperation reads it with.
 */
public class TableInfo {
  /** The table's file, or null when no table matches. */
  public String uri;
  /** Predefined column rows from a schema.ini beside the file, or null. */
  public ColumnDefinitions columnDefinitions;
  /** Rows scanned for type detection; 0 or less scans them all. */
  public int rowScanDepth;
  public boolean includeResourceUri;
  public boolean includeRowNumber;
  public boolean normalizeColumnNames;

  private String name;
  private String catalog;
  private String schema;
  private final Map<String, String> attributes = new LinkedHashMap<String, String>();

  /** Predefined column definitions: one item per column (ColumnName, DataTypeName). */
  public static class ColumnDefinitions {
    private final ArrayList<RSBItem> items = new ArrayList<RSBItem>();

    public ArrayList<RSBItem> getItems() {
      return items;
    }
  }

  private static final Pattern TABLE_FILE = Pattern.compile("(?i)(.+)\\.(csv|txt|tsv)");
  private static final Pattern COLUMN_LINE = Pattern.compile("(?i)col\\d+\\s*=\\s*(\"[^\"]*\"|\\S+)\\s*(\\S*).*");

  /**
   * Resolves input "tablename" with the connection's URI and reads the options RowScanDepth
   * (default 100), IncludeRowNumber, IncludeResourceURI and NormalizeColumnNames.
   */
  public static TableInfo create(RSBContext context, RSBItem input, ConnectionSettings options) throws RSBException {
    TableInfo t = new TableInfo();
    String table = input.getAttr("tablename");
    File file = resolve(options.getProperty("URI"), table);
    if (file != null) {
      t.uri = file.getPath();
      t.name = baseName(file);
      t.columnDefinitions = readSchemaIni(context, file);
    }
    t.rowScanDepth = Utils.parseInt(options.getProperty("RowScanDepth"), 100);
    t.includeRowNumber = Utils.parseBoolean(options.getProperty("IncludeRowNumber"), false);
    t.includeResourceUri = Utils.parseBoolean(options.getProperty("IncludeResourceURI"), false);
    t.normalizeColumnNames = Utils.parseBoolean(options.getProperty("NormalizeColumnNames"), false);
    return t;
  }

  /**
   * The table's file: the URI itself when it names a file, else the CSV file in the URI folder,
   * whose name, with or without extension, equals the table name (ignoring case); null if none.
   */
  static File resolve(String base, String table) {
    if (Utils.isEmpty(base)) {
      return null;
    }
    File f = new File(Utils.toLocalPath(base));
    for (File file : f.isFile() ? new File[] { f } : listFiles(f)) {
      if (file.getName().equalsIgnoreCase(table) || baseName(file).equalsIgnoreCase(table)) {
        return file;
      }
    }
    return null;
  }

  /** The tables of a connection whose name matches the given one (all tables when it is empty). */
  static TableList list(ConnectionSettings conn, String table) {
    TableList tables = new TableList();
    String base = conn.getProperty("URI");
    if (Utils.isEmpty(base)) {
      return tables;
    }
    File f = new File(Utils.toLocalPath(base));
    for (File file : f.isFile() ? new File[] { f } : listFiles(f)) {
      if (Utils.isEmpty(table) || baseName(file).equalsIgnoreCase(table)) {
        TableInfo t = new TableInfo();
        t.name = baseName(file);
        t.catalog = conn.getCatalog();
        t.schema = conn.getSchema();
        t.uri = file.getPath();
        t.attributes.put("other:uri", t.uri);
        tables.add(t);
      }
    }
    return tables;
  }

  private static File[] listFiles(File folder) {
    File[] files = folder.listFiles((dir, n) -> TABLE_FILE.matcher(n).matches() && new File(dir, n).isFile());
    if (files == null) {
      return new File[0];
    }
    Arrays.sort(files);
    return files;
  }

  private static String baseName(File file) {
    Matcher m = TABLE_FILE.matcher(file.getName());
    return m.matches() ? m.group(1) : file.getName();
  }

  /**
   * The column rows of the file's section in a schema.ini beside it (the text-driver format):
   * lines "ColN=Name Type", the name optionally in double quotes.
   */
  private static ColumnDefinitions readSchemaIni(RSBContext context, File file) throws RSBException {
    File ini = new File(file.getAbsoluteFile().getParentFile(), "schema.ini");
    if (!ini.isFile()) {
      return null;
    }
    ColumnDefinitions defs = new ColumnDefinitions();
    boolean inSection = false;
    try {
      for (String line : Files.readAllLines(ini.toPath())) {
        line = line.trim();
        Matcher m = COLUMN_LINE.matcher(line);
        if (line.startsWith("[")) {
          inSection = line.equalsIgnoreCase("[" + file.getName() + "]");
        } else if (inSection && m.matches()) {
          RSBItem row = context.createItem();
          row.setAttr("ColumnName", m.group(1).replace("\"", ""));
          row.setAttr("DataTypeName", iniType(m.group(2)));
          defs.items.add(row);
        }
      }
    } catch (IOException e) {
      throw new RSBException("ListColumns", "Could not read " + ini + ": " + e.getMessage(), e);
    }
    return defs;
  }

  private static String iniType(String type) {
    switch (type.toLowerCase()) {
      case "bit":
        return "bool";
      case "byte":
      case "short":
      case "integer":
      case "long":
        return "int";
      case "currency":
      case "single":
      case "double":
      case "decimal":
      case "float":
        return "decimal";
      case "date":
        return "date";
      case "datetime":
        return "datetime";
      default:
        return "string";
    }
  }

  public String getName() {
    return name;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  /** CSV tables have no description: "". */
  public String getDescription() {
    return "";
  }

  /** Always "TABLE": a CSV folder has no views. */
  public String getTableType() {
    return "TABLE";
  }

  public Enumeration<String> getAttributeNames() {
    return Collections.enumeration(attributes.keySet());
  }

  public String getAttribute(String name) {
    return attributes.get(name);
  }
}
