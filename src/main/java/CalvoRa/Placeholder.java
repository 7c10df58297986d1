package CalvoRa;

/**
 * An argument without a value, such as the * of COUNT(*) or an omitted argument.
 */
public class Placeholder extends Expression {
}
