/*
 * The kinds a TypedValue can carry; DATETIME is the only one.
 */
package CalvoRa;

public enum ValueType {
    DATETIME
}
