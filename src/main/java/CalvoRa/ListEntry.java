package CalvoRa;

/**
 * One entry of a ListParser: name and value around the first '=' (value null when there is
 * none), and text, the entry's text before any '='.
 */
public class ListEntry {
	public String name;
	public String value;
	public String text;
}
