package CalvoRa;

/**
 * A scalar function call such as CONCAT(a, b).
 */
public class FunctionCall extends Expression {
	private final String name;
	private final Expression[] arguments;

	public FunctionCall(String name, Expression... arguments) {
		this.name = name;
		this.arguments = arguments;
	}

	public String getName() {
		return name;
	}

	public Expression[] getArguments() {
		return arguments;
	}
}
