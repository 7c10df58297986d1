/*
 * SQL STARTSWITH(text, prefix) is a case-insensitive prefix test returning integer 1 or 0, with 0
 * whenever either argument is null. For example, ('Hello', 'he') gives 1.
 */
package CalvoRa;

import java.sql.Types;

public class StartsWithFunction extends SqlFunction {
    public StartsWithFunction() {
        super("STARTSWITH", Types.INTEGER, 2, 2);
    }
    @Override
    public Object evaluate(EvaluationContext cx, Object[] arguments) throws Exception {
        checkArguments(arguments);
        boolean hasNullArgument = isNull(arguments[0]) || isNull(arguments[1]);
        if (hasNullArgument) {
            return 0;
        }
        String left = converter.asString(arguments[0], "");
        String right = converter.asString(arguments[1], "");
        return (left.toUpperCase().startsWith(right.toUpperCase()) ? 1 : 0);
    }
}
