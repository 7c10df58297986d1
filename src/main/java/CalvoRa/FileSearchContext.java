package CalvoRa;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * One document request: the context, the request settings (URI plus connection attributes) and
 * where the text goes: the sink, or else the raw data handler.
 */
public class FileSearchContext {

	final RSBContext context;
	final RSBItem settings;
	private ContentSink sink;
	private RawDataHandler rawDataHandler;
	private volatile boolean cancelled;

	public FileSearchContext(RSBContext context, RSBItem settings) {
		this.context = context;
		this.settings = settings;
	}

	public void setSink(ContentSink sink) {
		this.sink = sink;
	}

	public void setRawDataHandler(RawDataHandler rawDataHandler) {
		this.rawDataHandler = rawDataHandler;
	}

	/** The request URI. */
	public String getEntryPath() {
		return settings.getAttr("URI", 0);
	}

	/** The last segment of the request URI, without query. */
	public String getEntryName() {
		return PathUtil.fileName(getEntryPath());
	}

	Connection getConnection() {
		return (Connection) context.getObject("connection");
	}

	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	/** Hands a chunk of text to the sink, or else to the raw data handler. */
	void deliver(String text) throws RSBException {
		if (sink != null) {
			sink.write(text);
		} else if (rawDataHandler != null) {
			rawDataHandler.write(text);
		}
	}
}
