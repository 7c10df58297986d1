package CalvoRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The result of a table listing, with lookup by name (ignoring case). */
public class TableList extends ArrayList<TableInfo> {
  /** Notes the lister adds about the listing, by code (1001: system tables left out). */
  public final Map<Integer, String> messages = new LinkedHashMap<Integer, String>();

  public TableList() {
  }

  public TableList(TableInfo[] tables) {
    Collections.addAll(this, tables);
  }

  public void addMessage(int code, String text) {
    messages.put(code, text);
  }

  public boolean containsTable(String name) {
    return getTable(name) != null;
  }

  public TableInfo getTable(String name) {
    for (TableInfo t : this) {
      if (t.getName().equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }

  @Override
  public TableInfo[] toArray() {
    return toArray(new TableInfo[0]);
  }
}
