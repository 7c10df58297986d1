package CalvoRa;

import rssbus.RSBException;

/**
 * Turns a function argument into text.
 */
public class ValueConverter {
    public String asString(Object value, String defaultValue) throws RSBException {
        String text = SqlValueConverter.toStr(value);
        return text == null ? defaultValue : text;
    }
}
