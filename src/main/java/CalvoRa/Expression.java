package CalvoRa;

import rssbus.RSBException;

/**
 * The base node of a SQL expression tree. The engine's parser builds the tree out of the
 * subclasses (ColumnRef, ParamRef, Comparison, BinaryExpr, ExprList, FunctionCall, Placeholder).
 */
public class Expression {

	protected Expression() {
	}

	// The script side (CopyDirective): text whose [attr] and [item.attr] parts are read from the
	// script's items when evaluated (ScriptContext.resolve).
	private String scriptText;

	public Expression(String text, ScriptNode node) {
		scriptText = text;
	}

	public String evaluate(ScriptContext ctxt) throws RSBException {
		return ctxt.resolve(scriptText);
	}

	/**
	 * The constant value of the expression. Only a parameter has one; any other node throws.
	 */
	public Value getValue() throws Exception {
		throw new RSBException("SQLParser", "The expression " + getClass().getSimpleName() + " has no value.");
	}
}
