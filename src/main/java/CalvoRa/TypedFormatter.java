/*
 * Formats string values with one named format, using a value formatter chosen once by SQL data
 * type. BOOLEAN gets a boolean formatter, and DATE and TIMESTAMP get a date-time formatter. The
 * constructor throws for any other type, so formatValue always has a formatter to use.
 */
package CalvoRa;

import java.sql.Types;

import rssbus.RSBException;

class TypedFormatter extends FormatterBase {
    private String formatName;
    private int dataType;
    private ValueFormatter formatter;

    TypedFormatter(String formatName, int dataType) throws RSBException {
        this.formatName = formatName;
        this.dataType = dataType;
        this.selectFormatter();
    }

    private void selectFormatter() throws RSBException {
        switch (this.dataType) {
            case Types.BOOLEAN:
                this.formatter = new BooleanValueFormatter();
                break;
            case Types.DATE:
            case Types.TIMESTAMP:
                this.formatter = new DateTimeValueFormatter();
                break;
            default:
                throw new RSBException("HttpadoUtils", "Unsupported formatter for data type number " + Utils.intToString(this.dataType));
        }

    }

    public String formatValue(String value) throws RSBException {
        // The single format name is wrapped in an array because the value formatter's format
        // method takes an array of formats.
        String[] formats = new String[]{this.formatName};
        return this.formatter.format(value, formats);
    }
}
