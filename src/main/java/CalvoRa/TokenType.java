package CalvoRa;

/**
 * The kind of a Token: a name (plain, or quoted with [] "" or ``), a '...' literal, a
 * one-character operator or punctuation mark, or the end of the text.
 */
public enum TokenType {
	Identifier, Literal, Operator, End
}
