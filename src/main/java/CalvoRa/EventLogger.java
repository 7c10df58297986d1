package CalvoRa;

/**
 * What the download and event callbacks log through; Logger implements it.
 */
public interface EventLogger {
	void log(int level, String category, String message);

	void logException(int level, String category, Throwable ex);
}
