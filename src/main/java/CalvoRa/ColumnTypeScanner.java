/*
 * Builds strict date, time and date-time formats for the settings' culture, then takes sample
 * values one column at a time through addValue. detect tries each type on the trimmed text in a
 * fixed order, and merge folds the result into the column's running type, so a single text value
 * turns a numeric column into string. getColumns and getType can read the result at any point.
 */
package CalvoRa;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Infers each column's type from sample values: int, long, decimal, currency, bool, date, time,
 * datetime, else string. A column with no non-empty value stays "unknown".
 */
public class ColumnTypeScanner {
  /**
   * Ordered from narrowest to widest, so merge keeps the higher index: int followed by decimal
   * gives decimal.
   */
  private static final List<String> NUMERIC = Arrays.asList("int", "long", "decimal", "currency");

  private final TypeDetectionSettings settings;
  private final Locale locale;
  private final LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
  private final List<SimpleDateFormat> dates = new ArrayList<SimpleDateFormat>();
  private final List<SimpleDateFormat> times = new ArrayList<SimpleDateFormat>();
  private final List<SimpleDateFormat> dateTimes = new ArrayList<SimpleDateFormat>();

  public ColumnTypeScanner(TypeDetectionSettings settings) {
    this.settings = settings;
    this.locale = Locale.forLanguageTag(settings.culture);
    // The user's date patterns come first, then ISO, then the locale's short date pattern when the
    // JDK returns a SimpleDateFormat.
    List<String> datePatterns = new ArrayList<String>(Arrays.asList(settings.dateFormats));
    datePatterns.add("yyyy-MM-dd");
    Format shortDate = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    if (shortDate instanceof SimpleDateFormat) {
      datePatterns.add(((SimpleDateFormat) shortDate).toPattern());
    }
    List<String> timePatterns = new ArrayList<String>(Arrays.asList(settings.timeFormats));
    timePatterns.add("HH:mm:ss");
    timePatterns.add("HH:mm");
    for (String t : timePatterns) {
      times.add(strict(t));
    }
    // Every date pattern is paired with every time pattern, joined either by a space or by a
    // literal T.
    for (String d : datePatterns) {
      dates.add(strict(d));
      for (String t : timePatterns) {
        dateTimes.add(strict(d + " " + t));
        dateTimes.add(strict(d + "'T'" + t));
      }
    }
  }

  private SimpleDateFormat strict(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
    // Non-lenient, so a month of 13 fails instead of rolling over into the next year.
    f.setLenient(false);
    return f;
  }

  /** Adds one sample; the column is registered on first sight. */
  public void addValue(String column, String value) {
    String prev = types.getOrDefault(column, "unknown");
    // A blank value counts as unknown, which merge treats as leaving the column's current type
    // unchanged.
    String type = Utils.isNullOrBlank(value) ? "unknown" : detect(value.trim());
    types.put(column, merge(prev, type));
  }

  /** The columns in first-seen order. */
  public ArrayList<String> getColumns() {
    return new ArrayList<String>(types.keySet());
  }

  public String getType(String column) {
    return types.getOrDefault(column, "unknown");
  }

  /** The narrowest type both values fit: the wider number, datetime for date and datetime, else string. */
  private static String merge(String a, String b) {
    // If the column is still unknown it takes the new type. For example, date then datetime gives
    // datetime, while date then time falls through to string.
    if (a.equals("unknown") || a.equals(b)) {
      return b;
    } else if (b.equals("unknown")) {
      return a;
    } else if (NUMERIC.contains(a) && NUMERIC.contains(b)) {
      return NUMERIC.get(Math.max(NUMERIC.indexOf(a), NUMERIC.indexOf(b)));
    } else if ((a + b).equals("datedatetime") || (a + b).equals("datetimedate")) {
      return "datetime";
    }
    return "string";
  }

  private String detect(String v) {
    String type = "string";
    Number n = parse(NumberFormat.getNumberInstance(locale), v);
    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
      type = "bool";
    } else if (n != null) {
      char sep = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
      // The separator check is needed because the number parser returns a Long for text such as
      // "1.0". A value like 3000000000 fails the int round trip and becomes long.
      type = v.indexOf(sep) >= 0 || !(n instanceof Long) ? "decimal"
          : n.longValue() == (int) n.longValue() ? "int" : "long";
    } else if (parse(NumberFormat.getCurrencyInstance(locale), v) != null) {
      type = "currency";
    } else if (matchesAny(dates, v)) {
      type = "date";
    } else if (matchesAny(times, v)) {
      type = "time";
    } else if (matchesAny(dateTimes, v)) {
      type = "datetime";
    }
    // A type the settings ignore is reported as string.
    return settings.isIgnored(type) ? "string" : type;
  }

  /** The number when the whole text parses, else null. */
  private static Number parse(Format f, String v) {
    ParsePosition pos = new ParsePosition(0);
    Object o = f.parseObject(v, pos);
    // A failed parse leaves the index at 0, and the text here is never empty, so the result is
    // null. Text like "12abc" stops early and is refused as well.
    return pos.getIndex() == v.length() ? (Number) o : null;
  }

  private static boolean matchesAny(List<SimpleDateFormat> formats, String v) {
    for (SimpleDateFormat f : formats) {
      ParsePosition pos = new ParsePosition(0);
      // A match counts only when the whole text is consumed, so a date followed by a time does not
      // match a plain date pattern.
      if (f.parse(v, pos) != null && pos.getIndex() == v.length()) {
        return true;
      }
    }
    return false;
  }
}
