package CalvoRa;

/**
 * A named reference: a column or an item of a select list.
 */
public class Identifier extends Expression {
	private final String name;

	public Identifier(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Names match ignoring case.
	 */
	public boolean matches(String other) {
		return name != null && name.equalsIgnoreCase(other);
	}
}
