package CalvoRa;

/**
 * The join kind that a select over "FROM a, b" is rewritten to.
 */
public enum JoinOptions {
    ImplicitCrossJoin, ImplicitNaturalJoin, ImplicitCommaJoin, ImplicitInnerJoin
}
