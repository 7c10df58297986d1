package CalvoRa;

/**
 * A table constraint as parsed: its name, its kind (PRIMARY KEY, UNIQUE, ...) and its columns.
 */
public class ConstraintDefinition {
	private final String name;
	private final String kind;
	private final String[] columns;
	public ConstraintDefinition(String name, String kind, String... columns) {
		this.name = name;
		this.kind = kind;
		this.columns = columns;
	}
	@Override
	public String toString() {
		return "CONSTRAINT " + name + " " + kind + " (" + String.join(", ", columns) + ")";
	}
}
