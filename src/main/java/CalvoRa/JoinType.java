/*
 * Join kinds for JoinNode; COMMA prints as a comma, others as JOIN.
 */
package CalvoRa;

public enum JoinType {
    CROSS, NATURAL, COMMA, INNER
}
