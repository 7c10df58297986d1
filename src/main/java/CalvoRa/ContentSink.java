package CalvoRa;

import rssbus.RSBException;

/**
 * Receives a document's text in chunks.
 */
public interface ContentSink {

	void write(String text) throws RSBException;

	void flush() throws RSBException;
}
