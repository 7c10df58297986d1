package CalvoRa;

/**
 * One caller-supplied parameter: its name (with or without a leading '@'), value and declared type.
 */
public class ParamInfo {
	private final String name;
	private final Object value;
	private final DataType type;

	public ParamInfo(String name, Object value, DataType type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public DataType getDataType() {
		return type;
	}
}
