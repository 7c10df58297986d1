package CalvoRa;

/**
 * A relative-date SQL function, such as TOMORROW(), given as the half-open range [start, end).
 */
public abstract class DateRangeFunction {
    protected final FunctionContext context;

    protected DateRangeFunction(FunctionContext context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract TypedValue getStartValue();

    public abstract TypedValue getEndValue();
}
