package CalvoRa;

/**
 * A column reference with an optional table qualifier (null when the column is unqualified).
 */
public class ColumnRef extends Identifier {
	private final TableName table;

	public ColumnRef(String name) {
		this(null, name);
	}

	public ColumnRef(TableName table, String name) {
		super(name);
		this.table = table;
	}

	public TableName getTable() {
		return table;
	}
}
