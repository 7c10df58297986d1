package CalvoRa;

import java.time.format.DateTimeFormatter;

/**
 * What the date functions read: the formatter that writes a date as local date-time text.
 */
public class FunctionContext {
    public interface DateFormatter {
        String format(DateValue date);
    }

    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public DateFormatter getDateFormatter() {
        return date -> date.value.format(LOCAL);
    }
}
