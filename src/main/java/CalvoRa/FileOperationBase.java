package CalvoRa;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/** The base of operations that write files for a connection. */
public abstract class FileOperationBase {
  /** A copy of the input item: the row's column values plus table, uri, InsertMode, OutputStreamURI. */
  protected RSBItem item;
  protected RestConnection connection;

  protected void initialize(RSBContext context) throws RSBException {
    connection = (RestConnection) context.getObject("connection");
    item = context.createItem();
    Utils.copyAttrs(context.getInputItem(), item, false);
  }

  protected String getDelimiter(FileTableOptions options) {
    return options.delimiter;
  }
}
