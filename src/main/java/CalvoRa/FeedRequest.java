package CalvoRa;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * The XML feed: reads the document at the input uri (a local file or an HTTP(S) URL) and pushes one
 * item per repeating element, with repeatelement set to that element's path. A document that
 * cannot be read or parsed throws.
 */
public class FeedRequest implements RSBOperation {

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		String uri = context.getInput("uri");
		Element root;
		try (InputStream in = open(context, uri)) {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Parse errors throw rather than print.
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(in).getDocumentElement();
		} catch (Exception ex) {
			throw new RSBException("XMLFeed", "Cannot read the XML document " + uri + ": " + ex.getMessage(), ex);
		}
		LinkedHashSet<String> paths = new LinkedHashSet<String>();
		collect(root, "/" + root.getNodeName(), paths);
		for (String path : paths) {
			context.setOutput("repeatelement", path);
			context.pushItem();
		}
	}

	private static InputStream open(RSBContext context, String uri) throws Exception {
		ConnectionType type = ConnectionTypeResolver.detect(uri, null);
		if (type == ConnectionType.HTTP || type == ConnectionType.HTTPS) {
			return new ByteArrayInputStream(HttpContentHandler.fetch((Connection) context.getObject("connection"), uri).body);
		}
		return new FileInputStream(Utils.toLocalPath(uri));
	}

	/** Adds, in document order, the path of each child name that occurs more than once under one parent. */
	private static void collect(Element parent, String path, LinkedHashSet<String> paths) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				counts.merge(n.getNodeName(), 1, Integer::sum);
			}
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String childPath = path + "/" + n.getNodeName();
				if (counts.get(n.getNodeName()) > 1) {
					paths.add(childPath);
				}
				collect((Element) n, childPath, paths);
			}
		}
	}
}
