package CalvoRa;

import java.util.HashSet;
import java.util.Set;

/** How ColumnTypeScanner infers column types. */
public class TypeDetectionSettings {
  /** Date formats tried besides yyyy-MM-dd and the culture's short date (SimpleDateFormat patterns). */
  public String[] dateFormats = new String[0];
  /** Time formats tried besides HH:mm:ss and HH:mm. */
  public String[] timeFormats = new String[0];
  /** The culture (a language tag such as "de-DE") numbers and dates are parsed in. */
  public String culture = "en-US";
  private final Set<String> ignoredTypes = new HashSet<String>();

  /** A comma or semicolon list of type names (int, decimal, bool, date, ...) never inferred. */
  public void setIgnoreTypes(String list) {
    if (list != null) {
      for (String t : list.split("[,;]")) {
        ignoredTypes.add(t.trim().toLowerCase());
      }
    }
  }

  boolean isIgnored(String type) {
    return ignoredTypes.contains(type);
  }
}
