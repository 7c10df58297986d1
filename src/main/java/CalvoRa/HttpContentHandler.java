package CalvoRa;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import rssbus.RSBException;

/**
 * Fetches a document over HTTP(S) with the client the connection's settings build, checks its
 * content type unless told to ignore it, and hands its text on.
 */
public class HttpContentHandler {

	private final FileSearchContext context;
	private boolean ignoreContentType;

	public HttpContentHandler(FileSearchContext context, ContentSink sink) {
		this.context = context;
		if (sink != null) {
			context.setSink(sink);
		}
	}

	public void setIgnoreContentType(boolean ignoreContentType) {
		this.ignoreContentType = ignoreContentType;
	}

	/** Text, XML and JSON types pass the check; a response without a type passes too. */
	void process(String url) throws Exception {
		HttpRequest.HttpResponse response = fetch(context.getConnection(), url);
		String type = null;
		for (Map.Entry<String, List<String>> header : response.headers.entrySet()) {
			if (header.getKey().equalsIgnoreCase("Content-Type") && !header.getValue().isEmpty()) {
				type = header.getValue().get(0).toLowerCase();
			}
		}
		if (!ignoreContentType && type != null && !type.startsWith("text/") && !type.contains("xml") && !type.contains("json")) {
			throw new RSBException("HTTP", "The content type " + type + " of " + url + " is not text or XML; set ignorecontenttype to load it anyway.");
		}
		String charset = (type == null || !type.contains("charset=")) ? null : type.replaceAll("^.*charset=\"?([^\";]+).*$", "$1");
		new XmlEncodingReader(context).copy(new ByteArrayInputStream(response.body), charset);
	}

	/** GETs the URL with the HTTP client built from the connection; an error status throws. */
	static HttpRequest.HttpResponse fetch(Connection connection, String url) throws Exception {
		HttpRequest client = ConnectionHelper.createHttpClient(connection);
		client.setUrl(url);
		HttpRequest.HttpResponse response = client.send("GET", null);
		if (response.status >= 400) {
			throw new RSBException("HTTP", "HTTP status " + response.status + " from " + url + ".");
		}
		return response;
	}
}
