/*
 * SQL NEGATE function. A null argument returns null, each supported numeric type returns its
 * arithmetic negation, and any other type raises a function error.
 */
package CalvoRa;

import java.math.BigDecimal;

public class NegateFunction extends SqlFunction {
    public NegateFunction() {
        super("NEGATE", -99, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        if (this.isNull(args[0])) {
            return null;
        } else if (args[0] instanceof Short) {
            // Short and Integer are widened to int by the subtraction, so a Short argument returns
            // an Integer. Negating Integer.MIN_VALUE overflows back to MIN_VALUE, and the same
            // holds for Long below.
            return 0 - (Short) args[0];
        } else if (args[0] instanceof Integer) {
            return 0 - (Integer) args[0];
        } else if (args[0] instanceof Long) {
            return 0L - (Long) args[0];
        } else if (args[0] instanceof Double) {
            return 0.0 - (Double) args[0];
        } else if (args[0] instanceof Float) {
            return 0.0F - (Float) args[0];
        } else if (args[0] instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) args[0];
            return BigDecimal.ZERO.subtract(decimal);
        } else {
            throw SqlErrors.createException("Function", SqlErrors.translate("Invalid dataTypes for Function NEGATE."), new Object[0]);
        }
    }
}
