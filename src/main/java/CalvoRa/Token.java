package CalvoRa;

/**
 * One token of a Tokenizer. Tokens are equal when their type and text are.
 */
public class Token {
	public static final Token DOT = new Token(TokenType.Operator, ".");
	static final Token END = new Token(TokenType.End, "");

	public final TokenType type;
	public final String text;

	public Token(TokenType type, String text) {
		this.type = type;
		this.text = text;
	}

	public boolean isEnd() {
		return type == TokenType.End;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Token && ((Token) o).type == type && ((Token) o).text.equals(text);
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + text.hashCode();
	}
}
