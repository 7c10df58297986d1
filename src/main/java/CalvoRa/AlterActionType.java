/*
 * Kinds of ALTER TABLE action; adding a constraint is the only one.
 */
package CalvoRa;

public enum AlterActionType {
	ADD_CONSTRAINT
}
