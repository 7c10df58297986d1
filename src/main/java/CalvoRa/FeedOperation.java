package CalvoRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * The row feed of a CSV table: resolves input "tablename" like TableInfo does, reads the file
 * (header row, double-quoted fields, the connection's Delimiter, default ",") and pushes one item
 * per row with one attribute per column in column order. Empty cells are kept only when
 * "pushempty" is true, and at most "limit" rows are pushed (0 or less: all).
 */
public class FeedOperation implements RSBOperation {
  @Override
  public void exec(RSBContext context) throws RSBException {
    ConnectionSettings conn = (ConnectionSettings) context.getObject("connection");
    File file = TableInfo.resolve(conn.getProperty("URI"), context.getInput("tablename"));
    if (file == null) {
      throw Errors.create("ListColumns", "A table could not be found that matches {0}.",
          new Object[] { context.getInput("tablename") });
    }
    int limit = Utils.parseInt(context.getInput("limit"), 0);
    boolean pushEmpty = Utils.parseBoolean(context.getInput("pushempty"), false);
    char delimiter = Utils.valueOrDefault(conn.getProperty("Delimiter"), ",").charAt(0);
    try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      List<String> header = readRecord(reader, delimiter);
      if (header == null) {
        return;
      }
      header.set(0, header.get(0).replace("\uFEFF", ""));
      List<String> row;
      for (int n = 0; (limit <= 0 || n < limit) && (row = readRecord(reader, delimiter)) != null; ) {
        if (row.size() == 1 && row.get(0).length() == 0) {
          continue; // a blank line
        }
        for (int i = 0; i < header.size(); i++) {
          String value = i < row.size() ? row.get(i) : "";
          if (pushEmpty || value.length() > 0) {
            context.setOutput(header.get(i), value);
          }
        }
        context.pushItem();
        n++;
      }
    } catch (IOException e) {
      throw new RSBException("", "Could not read " + file + ": " + e.getMessage(), e);
    }
  }

  /** The fields of the next record, or null at the end. A quoted field may hold the delimiter, "" and line breaks. */
  private static List<String> readRecord(BufferedReader r, char delimiter) throws IOException {
    List<String> fields = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    boolean quoted = false;
    int c = r.read();
    if (c == -1) {
      return null;
    }
    for (; c != -1; c = r.read()) {
      if (quoted) {
        if (c != '"') {
          sb.append((char) c);
          continue;
        }
        r.mark(1);
        if (r.read() == '"') {
          sb.append('"');
        } else {
          quoted = false;
          r.reset();
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == delimiter) {
        fields.add(sb.toString());
        sb.setLength(0);
      } else if (c == '\n') {
        break;
      } else if (c != '\r') {
        sb.append((char) c);
      }
    }
    fields.add(sb.toString());
    return fields;
  }

  @Override
  public String info() {
    return null;
  }
}
