package CalvoRa;

/**
 * Reads resources and streams their text to the search context it was opened with.
 */
public interface FileLister {

	/** Reads the entry and hands its text on. */
	void process(FileEntry entry) throws Exception;

	/** Stops a running read; the text read so far stays delivered. */
	void cancel();

	/** Closes what the last read left open; safe to call twice. */
	void release();
}
