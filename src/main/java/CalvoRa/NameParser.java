package CalvoRa;

import java.util.ArrayList;
import java.util.List;


/**
 * Reads an object name of one to three dotted parts ([catalog.][schema.]name) from a tokenizer.
 */
public class NameParser {

	/**
	 * Reading stops at the first token after a part that is not a dot, which is left unread.
	 */
	public static TableName parseName(Tokenizer t) throws Exception {
		List<String> parts = new ArrayList<String>();
		while (true) {
			Token tok = t.next();
			if (tok.type != TokenType.Identifier) {
				throw Errors.create("SQLParser", "A name was expected, but [{0}] was found.", new Object[] { tok.text });
			}
			parts.add(tok.text);
			if (!t.peek().equals(Token.DOT)) {
				break;
			}
			t.skip();
		}
		int n = parts.size();
		return new TableName(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
	}
}
