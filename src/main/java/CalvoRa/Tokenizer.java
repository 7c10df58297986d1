package CalvoRa;

import rssbus.RSBException;

/**
 * Splits SQL text into tokens. Spaces separate tokens and are dropped. A name is a run of letters,
 * digits and _ @ $ #, or text quoted with [] "" or `` (a doubled closing mark stands for itself);
 * '...' is a literal; any other character is an operator token of its own. At the end of the
 * text, next and peek give an end token.
 */
public class Tokenizer {
	private final String text;
	private int pos;
	private Token peeked;

	public Tokenizer(String text) {
		this.text = text == null ? "" : text;
	}

	public Token next() throws RSBException {
		Token t = peek();
		peeked = null;
		return t;
	}

	public Token peek() throws RSBException {
		if (peeked == null) {
			peeked = read();
		}
		return peeked;
	}

	public void skip() throws RSBException {
		next();
	}

	private Token read() throws RSBException {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		if (pos >= text.length()) {
			return Token.END;
		}
		int start = pos;
		char c = text.charAt(pos++);
		if (c == '[' || c == '"' || c == '`' || c == '\'') {
			char close = c == '[' ? ']' : c;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= text.length()) {
					throw Errors.create("SQLParser", "Unclosed {0} at position {1} of [{2}].", new Object[] { "" + c, start, text });
				}
				char ch = text.charAt(pos++);
				if (ch == close) {
					if (pos >= text.length() || text.charAt(pos) != close) {
						break;
					}
					pos++;
				}
				sb.append(ch);
			}
			return new Token(c == '\'' ? TokenType.Literal : TokenType.Identifier, sb.toString());
		}
		if (isNameChar(c)) {
			while (pos < text.length() && isNameChar(text.charAt(pos))) {
				pos++;
			}
			return new Token(TokenType.Identifier, text.substring(start, pos));
		}
		return new Token(TokenType.Operator, String.valueOf(c));
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '$' || c == '#';
	}
}
