package CalvoRa;

/**
 * A statement parameter (@name or ?). It is unbound until bind gives it a value; an unbound
 * parameter reads as SQL NULL.
 */
public class ParamRef extends Expression {
	private final String name;
	private Value value;

	public ParamRef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isUnbound() {
		return value == null;
	}

	public void bind(Value v) {
		value = v;
	}

	@Override
	public Value getValue() {
		return value != null ? value : new Value(null, DataType.NULL, null);
	}
}
