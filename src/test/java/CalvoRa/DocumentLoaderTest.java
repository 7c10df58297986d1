/*
 * Tests DocumentLoader.load, which reads a document from a local path, an HTTP URL or inline text
 * and writes it to the loader's sink. The constructor installs a sink that appends to text and
 * throws the failure field when it is set, showing sink errors come back unchanged. When
 * closeOnWrite is set the sink calls loader.close from inside a write, showing that closing stops
 * further output. text keeps growing across loads unless cleared, so tests reset it between calls
 * that assert the whole output.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import standin.StandInServer;

class DocumentLoaderTest {

	@TempDir
	Path dir;

	final DocumentLoader loader = new DocumentLoader();
	final StringBuilder text = new StringBuilder();
	RSBException failure;
	boolean closeOnWrite;

	DocumentLoaderTest() {
		loader.sink = new ContentSink() {
			public void write(String chunk) throws RSBException {
				if (failure != null) {
					throw failure;
				}
				text.append(chunk);
				if (closeOnWrite) {
					loader.close();
				}
			}

			public void flush() {
			}
		};
	}

	String load(String... inputs) throws Exception {
		RSBContext context = new RSBContext();
		context.setObject("connection", new RestConnection(ConnectionHelper.parseConnectionString("", true)));
		for (int i = 0; i < inputs.length; i += 2) {
			context.getInputItem().setAttr(inputs[i], inputs[i + 1]);
		}
		loader.load(context);
		return text.toString();
	}

	@Test
	void localFilesWithAndWithoutByteOrderMarkAndInlineText() throws Exception {
		// The bytes are Latin-1, and the output matches only if they are decoded by the
		// declaration's encoding.
		Path latin = Files.write(dir.resolve("latin.xml"), "<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>", load("uri", latin.toString()));
		text.setLength(0);
		byte[] utf8 = "<a>\u00e9</a>".getBytes(StandardCharsets.UTF_8);
		byte[] bom = new byte[utf8.length + 3];
		// These three bytes are the UTF-8 byte order mark, which must not appear in the output.
		bom[0] = (byte) 0xef;
		bom[1] = (byte) 0xbb;
		bom[2] = (byte) 0xbf;
		System.arraycopy(utf8, 0, bom, 3, utf8.length);
		Files.write(dir.resolve("bom.xml"), bom);
		// A relative uri is resolved against filelocation.
		assertEquals("<a>\u00e9</a>", load("uri", "bom.xml", "filelocation", dir.toString()));
		text.setLength(0);
		assertEquals("inline", load("text", "inline"));
		failure = new RSBException("SINK", "sink refused");
		// assertSame proves the sink's own exception instance is rethrown, not wrapped.
		assertSame(failure, assertThrows(RSBException.class, () -> load("text", "inline")));
	}

	@Test
	void httpFromStandInChecksContentType() throws Exception {
		Files.writeString(dir.resolve("doc.xml"), "<a>web</a>");
		Files.writeString(dir.resolve("doc.bin"), "<a>bin</a>");
		StandInServer server = StandInServer.start(dir);
		try {
			assertEquals("<a>web</a>", load("uri", server.getUrl() + "/doc.xml"));
			// The .bin file is refused, and the message names the content type it was served with.
			RSBException ex = assertThrows(RSBException.class, () -> load("uri", server.getUrl() + "/doc.bin"));
			assertTrue(ex.getMessage().contains("application/octet-stream"), ex.getMessage());
			// text was not cleared, so the earlier "<a>web</a>" is still in front.
			assertEquals("<a>web</a><a>bin</a>", load("uri", server.getUrl() + "/doc.bin", "ignorecontenttype", "true"));
			assertThrows(RSBException.class, () -> load("uri", server.getUrl() + "/missing.xml"));
		} finally {
			server.close();
		}
	}

	@Test
	void errorsSurfaceAndCloseCancels() throws Exception {
		Path big = Files.writeString(dir.resolve("big.txt"), "x".repeat(20000));
		// A load with neither uri nor text fails.
		assertThrows(RSBException.class, () -> load());
		assertTrue(assertThrows(RSBException.class, () -> load("uri", dir.resolve("none.xml").toString())).getMessage().startsWith("Could not resolve URI"));
		assertTrue(assertThrows(RSBException.class, () -> load("uri", "box://folder/doc.xml")).getMessage().contains("Box is not supported"));
		failure = new RSBException("SINK", "sink refused");
		assertSame(failure, assertThrows(RSBException.class, () -> load("uri", big.toString())));
		failure = null;
		closeOnWrite = true;
		// Closing during the first write leaves only that first chunk, 8192 of the 20000
		// characters.
		assertEquals(8192, load("uri", big.toString()).length());
	}
}
