package CalvoRa;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The options a table is written with. Each is read from the item's attribute of the same name,
 * else from the connection setting: BatchNamingConvention, CreateBatchFolder, HideRowNumber,
 * IncludeHeader and Delimiter.
 */
public class FileTableOptions {
  public String batchNamingConvention;
  public boolean createBatchFolder;
  public boolean hideRowNumber;
  /** True when IncludeHeader was given. */
  public boolean headerSpecified;
  public String delimiter;
  private boolean header;

  public static FileTableOptions create(RSBContext context, RSBItem item, String table, ConnectionSettings settings)
      throws RSBException {
    FileTableOptions o = new FileTableOptions();
    o.batchNamingConvention = Utils.valueOrDefault(get(item, settings, "BatchNamingConvention"), "Timestamp_BatchNumber");
    o.createBatchFolder = Utils.toBoolean(get(item, settings, "CreateBatchFolder"), true);
    o.hideRowNumber = Utils.toBoolean(get(item, settings, "HideRowNumber"), false);
    String header = get(item, settings, "IncludeHeader");
    o.headerSpecified = !Utils.isNullOrEmpty(header);
    o.header = Utils.toBoolean(header, true);
    o.delimiter = Utils.valueOrDefault(get(item, settings, "Delimiter"), ",");
    return o;
  }

  private static String get(RSBItem item, ConnectionSettings settings, String name) throws RSBException {
    return Utils.valueOrDefault(item.getAttr(name), settings.getProperty(name));
  }

  public boolean includeHeader() {
    return header;
  }
}
