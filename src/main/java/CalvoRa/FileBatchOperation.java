package CalvoRa;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Runs the batch verbs of a connection's file writes (input "Verb"): BEGIN opens the connection's
 * batch state, INTERNAL_COMMIT ends the current batch file and moves to the next batch number.
 * The state is kept in the connection's state store.
 */
public class FileBatchOperation implements RSBOperation {
  private static final String KEY = "filebatchstate";

  public static BatchState getBatchState(RestConnection connection) {
    return (BatchState) connection.getStateStore().get(KEY);
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    RestConnection connection = (RestConnection) context.getObject("connection");
    String verb = context.getInput("Verb");
    BatchState state = getBatchState(connection);
    if ("BEGIN".equalsIgnoreCase(verb)) {
      connection.getStateStore().put(KEY, new BatchState());
    } else if ("INTERNAL_COMMIT".equalsIgnoreCase(verb) && state != null) {
      state.batchNumber++;
      state.originalLength = -1L;
    }
  }

  @Override
  public String info() {
    return null;
  }

  /** The open batch of a connection. */
  public static class BatchState {
    public boolean closed;
    /** The target file's length before the batch first wrote to it; -1 until recorded. */
    public long originalLength = -1L;
    public String originalFile;
    public String originalInsertMode;
    public String currentFile;
    public int batchNumber = 1;
    public final StartTime startTime = new StartTime();
    public final CsvWriter writer = new CsvWriter();
  }

  /** When the batch started. */
  public static class StartTime {
    private final Date time = new Date();

    /** The time in a SimpleDateFormat pattern. */
    public String format(String pattern) {
      return new SimpleDateFormat(pattern).format(time);
    }
  }

  /**
   * Appends the input item's column values as one CSV row to the file at OutputStreamURI, with
   * the item's Delimiter, writing the header line first when told to and the file is empty, then
   * pushes one item holding the written columns and values. The columns are the attributes other
   * than the control ones, namespaced ones (with ':' or '@'), and RowNumber when HideRowNumber is
   * true.
   */
  public static class CsvWriter implements RSBOperation {
    private static final List<String> CONTROL = Arrays.asList("table", "uri", "insertmode", "outputstreamuri",
        "delimiter", "hiderownumber", "batchnamingconvention", "createbatchfolder", "includeheader", "verb");
    private boolean writeHeader;

    public void setWriteHeader(boolean writeHeader) {
      this.writeHeader = writeHeader;
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
      RSBItem item = context.getInputItem();
      String delimiter = Utils.valueOrDefault(item.getAttr("Delimiter"), ",");
      boolean hideRowNumber = Utils.toBoolean(item.getAttr("HideRowNumber"), false);
      List<String> names = new ArrayList<String>();
      List<String> values = new ArrayList<String>();
      for (String name : item.listAttrs()) {
        if (!CONTROL.contains(name.toLowerCase()) && name.indexOf(':') < 0 && name.indexOf('@') < 0
            && !(hideRowNumber && name.equalsIgnoreCase("RowNumber"))) {
          names.add(name);
          values.add(item.getAttr(name));
        }
      }
      File file = new File(item.getAttr("OutputStreamURI"));
      String text = (writeHeader && file.length() == 0 ? line(names, delimiter) : "") + line(values, delimiter);
      try {
        if (file.getAbsoluteFile().getParentFile() != null) {
          Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
            StandardOpenOption.APPEND);
      } catch (IOException e) {
        throw new RSBException("", "Could not write " + file + ": " + e.getMessage(), e);
      }
      for (int i = 0; i < names.size(); i++) {
        context.setOutput(names.get(i), values.get(i));
      }
      context.pushItem();
    }

    /** One CSV line; a value holding the delimiter, a quote or a line break is quoted, its quotes doubled. */
    private static String line(List<String> values, String delimiter) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < values.size(); i++) {
        String v = values.get(i) == null ? "" : values.get(i);
        sb.append(i > 0 ? delimiter : "");
        boolean quote = v.contains(delimiter) || v.contains("\"") || v.contains("\n") || v.contains("\r");
        sb.append(quote ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
      }
      return sb.append("\r\n").toString();
    }

    @Override
    public String info() {
      return null;
    }
  }
}
