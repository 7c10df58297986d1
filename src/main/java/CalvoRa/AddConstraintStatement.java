/*
 * Holds the table and constraint for an ALTER TABLE action tagged ADD_CONSTRAINT. The one-argument
 * constructor leaves the table null, so getTable may return null.
 */
package CalvoRa;

public final class AddConstraintStatement extends AlterTableAction {
	private final TableIdentifier table;
	private final ConstraintDefinition constraint;
	public AddConstraintStatement(TableIdentifier table, ConstraintDefinition constraint) {
		super(AlterActionType.ADD_CONSTRAINT);
		this.table = table;
		this.constraint = constraint;
	}
	public AddConstraintStatement(ConstraintDefinition constraint) {
		this(null, constraint);
	}
	public ConstraintDefinition getConstraint() {
		return constraint;
	}
	public TableIdentifier getTable() {
		return table;
	}
}
