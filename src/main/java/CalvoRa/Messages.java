package CalvoRa;

/**
 * Log categories: each id is the category written in the log line.
 */
public class Messages {
	public static final Messages RESOURCES = new Messages();
	public static final String PAGE_SUCCESS = "PageSuccess";
	public static final String QUERY_EXECUTING = "QueryExecuting";
	public static final String QUERY_EXECUTED = "QueryExecuted";
	public static final String REPLICATION_WARNING = "ReplicationWarning";
	public static final String ENV_WARNING = "EnvWarning";

	/** The category for a resource key is the key itself. */
	public String lookup(String key) {
		return key;
	}
}
