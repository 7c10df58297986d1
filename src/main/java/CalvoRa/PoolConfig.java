package CalvoRa;

/**
 * A connection's pool configuration: connections with the same key may share a pool.
 */
public class PoolConfig {
	private final String key;

	public PoolConfig(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
