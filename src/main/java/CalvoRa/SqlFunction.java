package CalvoRa;

import rssbus.RSBException;

/**
 * The base of the SQL functions: a name, the java.sql.Types code of the result (-99 when it
 * follows the argument) and the allowed argument count.
 */
public abstract class SqlFunction {
    private final String name;
    private final int returnType;
    private final int minArgs;
    private final int maxArgs;
    protected final ValueConverter converter = new ValueConverter();

    protected SqlFunction(String name, int returnType, int minArgs, int maxArgs) {
        this.name = name;
        this.returnType = returnType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    protected void checkArguments(Object[] args) throws RSBException {
        if (args == null || args.length < minArgs || args.length > maxArgs) {
            throw new RSBException("Function", "Invalid number of arguments for function " + name + ".");
        }
    }

    protected boolean isNull(Object value) {
        return value == null;
    }
}
