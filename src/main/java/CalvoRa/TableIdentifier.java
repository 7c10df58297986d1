package CalvoRa;

/**
 * A table name, possibly qualified (catalog.schema.table).
 */
public class TableIdentifier {
	private final String name;
	public TableIdentifier(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
}
