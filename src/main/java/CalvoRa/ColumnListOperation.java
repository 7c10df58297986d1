/*
 * Lists a table's columns as output items, one pushed item per column with its name, table,
 * schema, catalog, key flag and data type. exec picks how names are found: a fixed count of
 * generated names, the attribute names of one feed row, or a row scan whose values go to a
 * ColumnTypeScanner that collects names and infers types. Predefined column definitions, when
 * present, are pushed unchanged instead of reading the feed. outputColumns then emits the
 * collected names.
 */
package CalvoRa;

import java.util.ArrayList;
import java.util.Set;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class ColumnListOperation implements RSBOperation {

  /**
   * Created only in the scanning branch of exec; outputColumns reads it only for an empty or
   * RowScan scheme, which the None and ColumnCount branches never reach.
   */
  private ColumnTypeScanner schemaScanner;
  private TableInfo tableInfo;
  private ArrayList<String> columnNames = new ArrayList<String>();
  /**
   * Must be set before addRowColumns so scanFeed collects names from one row instead of feeding
   * the scanner.
   */
  private boolean noScan = false;
  private String scheme;

  @Override
  public void exec(RSBContext context) throws RSBException {

    tableInfo = TableInfo.create(context, context.getInputItem(),
        ((Connection)context.getObject("connection")).getOptions());

    TypeDetectionSettings settings = new TypeDetectionSettings();
    settings.setIgnoreTypes(context.getInput("ignoreTypes"));

    String dfs = context.getInput("PreferredDateFormats");
    if (!Utils.isEmpty(dfs)) {
      settings.dateFormats = Utils.split(dfs, true, ";");
    }

    String tfs = context.getInput("PreferredTimeFormats");
    if (!Utils.isEmpty(tfs)) {
      settings.timeFormats = Utils.split(tfs, true, ";");
    }

    String culture = context.getInput("culture");
    if (!Utils.isEmpty(culture)) {
      settings.culture = culture;
    }

    scheme = context.getInput("TypeDetectionScheme");

    // An empty scheme counts as RowScan, and any value other than None or ColumnCount also takes
    // the scanning branch.
    String detectionScheme = Utils.ifEmpty(scheme, "RowScan");
    if (Utils.equalsIgnoreCase(detectionScheme, "None")) {
      noScan = true;
      addRowColumns(context);
    } else if (Utils.equalsIgnoreCase(detectionScheme, "ColumnCount")) {
      // A count of 3 yields Col0, Col1, Col2, followed by whichever system columns TableInfo
      // enables.
      int columnCount = Utils.parseInt(context.getInput("ColumnCount"), 10);
      for (int i = 0; i < columnCount; i++) {
        columnNames.add("Col" + i);
      }

      addSystemColumns();
    } else {
      // The scanner must exist before addRowColumns, since scanFeed hands every scanned value to
      // it.
      schemaScanner = new ColumnTypeScanner(settings);
      addRowColumns(context);
      columnNames = schemaScanner.getColumns();
    }

    outputColumns(context, columnNames, context.getInput("tablename"));

  }

  private void addSystemColumns() {
    if (tableInfo.includeResourceUri) {
      columnNames.add("_ResourceURI");
    }

    if (tableInfo.includeRowNumber) {
      columnNames.add("RowNumber");
    }
  }

  private void addRowColumns(RSBContext context) throws RSBException {
    // Without a resolved table URI nothing can be read, so the request fails naming the requested
    // table.
    if (Utils.isNullOrBlank(tableInfo.uri)) {
      throw Errors.create("ListColumns",
          "A table could not be found that matches {0}.", new Object[]{context.getInput("tablename")});
    }

    // predefined column definitions are pushed as they are
    if (tableInfo.columnDefinitions != null && tableInfo.columnDefinitions.getItems().size() > 0) {
      ArrayList<RSBItem> rows = tableInfo.columnDefinitions.getItems();

      Connection conn = (Connection)context.getObject("connection");

      // send rows straight to the item context
      for (RSBItem row : rows) {
        RSBItem item = context.getOutputItem();
        item.clearAttrs("*");

        for (String attr : row.listAttrs()) {
          item.setAttr(attr, row.getAttr(attr));
        }

        item.setAttr("TableName", context.getInput("TableName"));
        item.setAttr("BaseSchemaName", conn.getSchemaName());
        item.setAttr("BaseCatalogName", conn.getCatalogName());
        item.setAttr("other:uri", tableInfo.uri);

        context.pushItem();
      }
    } else {
      FeedOperation feedOperation = new FeedOperation();
      scanFeed(context, feedOperation);
    }
  }

  private void scanFeed(RSBContext context, FeedOperation feedOperation) throws RSBException {
    RSBItem feedInputItem = context.createItem();

    Utils.copyAttrs(context.getInputItem(), feedInputItem, false);

    // set options
    feedInputItem.setAttr("pushempty", "true");

    // A positive rowScanDepth caps scanned rows, while 0 or less sets no limit; None mode needs
    // only one row for its attribute names.
    if (tableInfo.rowScanDepth > 0 && !noScan) {
      feedInputItem.setAttr("limit", tableInfo.rowScanDepth + "");
    } else if (noScan) {
      // only need the structure
      feedInputItem.setAttr("limit", "1");
    }

    for (RSBItem item : context.getFeed(feedOperation, feedInputItem)) {
      // Walking value positions and matching each to its key puts attributes in column order, not
      // key-set order: with keyIndex {b:1, a:0}, a is handled at i=0 and b at i=1.
      for (int i = 0; i < item.getValues().size(); i++) {
        for (String attr : (Set<String>)(Set)item.getKeyIndex().keySet()) {
          int ri = (Integer)item.getKeyIndex().get(attr);
          if (ri == i) {
            if (!noScan) {
              schemaScanner.addValue(attr, (String)item.getValues().get(ri));
            } else {
              columnNames.add(attr);
            }
          }
        }
      }
    }
  }

  private void outputColumns(RSBContext context, ArrayList<String> columns, String tableName)
    throws RSBException {

    // Other schemes report every column as string.
    boolean useScannerTypes = Utils.equalsIgnoreCase(Utils.ifEmpty(scheme, "RowScan"), "RowScan");
    boolean includeSystemColumn = Utils.parseBoolean(context.getInput("IncludeResourceColumns"), false);

    Connection conn = (Connection)context.getObject("connection");
    String schemaName = Utils.ifEmpty(context.getInput("SchemaName"), conn.getSchemaName());

    for (String col : columns) {
      if (Utils.isEmpty(col)) {
        continue;
      }

      // Clearing first keeps attributes from the previous column, such as the _ResourceURI extras,
      // off this one.
      context.getOutputItem().clearAttrs("*");

      context.setOutput("ColumnName", tableInfo.normalizeColumnNames ? Utils.normalizeName(col) : col);
      context.setOutput("TableName", tableName);
      context.setOutput("BaseSchemaName", schemaName);
      context.setOutput("BaseCatalogName", conn.getCatalogName());
      context.setOutput("IsKey", Utils.equalsIgnoreCase(col, "RowNumber") ? "true" : "false");

      String type = useScannerTypes ? schemaScanner.getType(col) : "string";

      if (Utils.equalsIgnoreCase(type, "unknown")) {
        type = "string";
      }

      // report currency columns as decimal
      if (Utils.equalsIgnoreCase(type, "currency")) {
        type = "decimal";
      }

      context.setOutput("DataTypeName", type);
      context.setOutput("Description", "null");

      context.setOutput("other:uri", context.getInput("other:uri"));
      context.setOutput("other:internalname", col);

      // These extras apply only when IncludeResourceColumns is true; otherwise _ResourceURI is
      // pushed like any column.
      if (includeSystemColumn && Utils.equalsIgnoreCase("_ResourceURI", col)) {
        context.setOutput("@isschema", "true");
        context.setOutput("Required", "false");
        context.setOutput("IsReadOnly", "true");
        context.setOutput("Description", "The URI of the CSV Resource.");
      }

      context.pushItem();
    }
  }

  @Override
  public String info() {
    return null;
  }
}
