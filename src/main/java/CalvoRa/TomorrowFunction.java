/*
 * TOMORROW date-range function. The range runs from midnight at the start of the day after the
 * DateValue the no-argument constructor creates, to midnight one day later. Each bound is a
 * datetime string produced by the context's date formatter.
 */
package CalvoRa;

class TomorrowFunction extends DateRangeFunction {
    public TomorrowFunction(FunctionContext functionContext) {
        super(functionContext);
    }

    @Override
    public String getName() {
        return "TOMORROW";
    }

    @Override
    public TypedValue getStartValue() {
        DateValue date = new DateValue();
        date.addDays(1);
        // Rebuilding the value from year, month and day drops the time of day, leaving 00:00:00.
        date = new DateValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, context.getDateFormatter().format(date));
    }

    @Override
    public TypedValue getEndValue() {
        DateValue date = new DateValue();
        date.addDays(2);
        date = new DateValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, context.getDateFormatter().format(date));
    }
}
