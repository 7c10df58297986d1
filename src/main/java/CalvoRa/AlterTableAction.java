/*
 * Base of ALTER TABLE actions: each subclass fixes its kind once, readable through getActionType.
 */
package CalvoRa;

/**
 * One action inside ALTER TABLE.
 */
public abstract class AlterTableAction {
	private final AlterActionType actionType;
	protected AlterTableAction(AlterActionType actionType) {
		this.actionType = actionType;
	}
	public AlterActionType getActionType() {
		return actionType;
	}
}
