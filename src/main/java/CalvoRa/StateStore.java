package CalvoRa;

import java.util.Hashtable;

/**
 * A connection's key to value map.
 */
public class StateStore {
	private final Hashtable<String, Object> values = new Hashtable<>();

	/** The value, or null when the key is missing. */
	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
