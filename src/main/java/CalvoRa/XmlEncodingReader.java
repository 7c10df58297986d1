package CalvoRa;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads XML and text content in the encoding its start names: a byte-order mark, else the XML
 * declaration, else the default.
 */
public class XmlEncodingReader {

	private static final int HEAD = 1024;
	private static final Pattern DECLARATION = Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

	private final FileSearchContext context;

	public XmlEncodingReader(FileSearchContext context) {
		this.context = context;
	}

	/**
	 * The encoding of the bytes. A byte-order mark sets hasPreamble[0] and offset[0] to its length;
	 * without one, an XML declaration names the encoding, else the default is returned.
	 */
	public static String detectEncoding(byte[] bytes, String defaultEncoding, boolean[] hasPreamble, int[] offset) {
		int b0 = bytes.length > 0 ? bytes[0] & 0xff : -1, b1 = bytes.length > 1 ? bytes[1] & 0xff : -1;
		String encoding = null;
		if (b0 == 0xef && b1 == 0xbb && bytes.length > 2 && (bytes[2] & 0xff) == 0xbf) {
			encoding = "UTF-8";
			offset[0] = 3;
		} else if (b0 == 0xfe && b1 == 0xff) {
			encoding = "UTF-16BE";
			offset[0] = 2;
		} else if (b0 == 0xff && b1 == 0xfe) {
			encoding = "UTF-16LE";
			offset[0] = 2;
		}
		hasPreamble[0] = encoding != null;
		if (encoding != null) {
			return encoding;
		}
		offset[0] = 0;
		Matcher m = DECLARATION.matcher(new String(bytes, 0, Math.min(bytes.length, HEAD), StandardCharsets.ISO_8859_1));
		return m.find() ? m.group(1) : defaultEncoding;
	}

	/**
	 * Reads the stream to the search context in chunks until it ends or the load is cancelled. A
	 * byte-order mark wins over the given charset; the charset (when not null) over a declaration.
	 */
	void copy(InputStream stream, String charset) throws Exception {
		BufferedInputStream in = new BufferedInputStream(stream, HEAD);
		in.mark(HEAD);
		byte[] head = in.readNBytes(HEAD);
		in.reset();
		boolean[] hasPreamble = new boolean[1];
		int[] offset = new int[1];
		String encoding = detectEncoding(head, "UTF-8", hasPreamble, offset);
		if (!hasPreamble[0] && charset != null) {
			encoding = charset;
		}
		in.skip(offset[0]);
		Reader reader = new InputStreamReader(in, encoding);
		char[] buffer = new char[8192];
		int n;
		while (!context.isCancelled() && (n = reader.read(buffer)) > 0) {
			context.deliver(new String(buffer, 0, n));
		}
	}
}
