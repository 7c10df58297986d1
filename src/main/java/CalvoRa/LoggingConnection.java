package CalvoRa;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The base connection: it logs through its logger, gives a pool key and the allowed operations.
 */
public abstract class LoggingConnection extends ConnectionSettings {

	protected LoggingConnection(Map<?, ?> settings) {
		super(settings);
	}

	/** The key is a digest of all settings, so connections with different settings get different keys. */
	public PoolConfig getPoolConfig() {
		TreeMap<String, String> sorted = new TreeMap<>();
		for (String name : getSettingNames()) {
			sorted.put(name, getSetting(name));
		}
		return new PoolConfig(UUID.nameUUIDFromBytes(sorted.toString().getBytes(StandardCharsets.UTF_8)).toString());
	}

	public void log(int level, String category, String message) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(level, category, message);
		}
	}

	/** The OR of the masks of the AllowedOperations setting's names; every operation (-1) when unset. */
	public int getAllowedOperations() {
		String value = getSetting("AllowedOperations");
		if (StringUtils.isEmpty(value)) {
			return -1;
		}
		int mask = 0;
		for (String name : StringUtils.splitValues(value, ",")) {
			mask |= ConnectionHelper.parseOperationMask(name.toLowerCase(), 0);
		}
		return mask;
	}
}
