package CalvoRa;

/**
 * The base of a statement's query tree. The parser appends each parameter it reads to
 * getParameters(). toString() of a subclass renders the statement's SQL text.
 */
public class QueryNode implements Cloneable {
	private final ItemList<ParamRef> parameters = new ItemList<ParamRef>();

	public ItemList<ParamRef> getParameters() {
		return parameters;
	}

	/**
	 * A shallow copy: a setter called on the copy leaves this node unchanged.
	 */
	@Override
	public QueryNode clone() {
		try {
			return (QueryNode) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
