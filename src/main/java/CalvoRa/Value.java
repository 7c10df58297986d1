package CalvoRa;

import java.time.temporal.Temporal;
import java.util.Date;

/**
 * A typed scalar value, such as a bound parameter. A null value is SQL NULL whatever type was
 * declared, and a null type is taken from the value's class.
 */
public class Value {
	private final Object value;
	private final DataType type;

	public Value(Object value, DataType type, BindContext ctx) {
		this.value = value;
		if (value == null) {
			type = DataType.NULL;
		} else if (type == null) {
			type = value instanceof Number ? DataType.NUMBER : value instanceof Boolean ? DataType.BOOLEAN
					: value instanceof Date || value instanceof Temporal ? DataType.DATETIME : DataType.STRING;
		}
		this.type = type;
	}

	public DataType getType() {
		return type;
	}

	/**
	 * The value as text, or dflt for SQL NULL.
	 */
	public String asString(String dflt) {
		return type == DataType.NULL ? dflt : value.toString();
	}
}
