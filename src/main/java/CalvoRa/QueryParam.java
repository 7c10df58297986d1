package CalvoRa;

/**
 * One URL query parameter.
 */
public class QueryParam {
	public String name;
	public String value;

	public QueryParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
