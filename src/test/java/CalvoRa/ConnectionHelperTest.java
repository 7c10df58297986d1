/*
 * Tests ConnectionHelper's static helpers against RestConnection objects built from parsed
 * connection strings. The areas covered are parsing and quoting, copying settings onto an RSBItem,
 * building query strings, operation masks and table-type filters. Per-connection state, cache keys
 * and logging are covered too. conn and context are the shared builders; every test makes its own
 * connections, so state set in one test stays on that test's connection objects.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class ConnectionHelperTest {

	static RestConnection conn(String text) throws Exception {
		return new RestConnection(ConnectionHelper.parseConnectionString(text, true));
	}

	static RSBContext context(Connection c) {
		RSBContext context = new RSBContext();
		context.setObject("connection", c);
		return context;
	}

	@Test
	void parsesConnectionString() throws Exception {
		// The quoted Other value is parsed again as a nested string. Its Timeout and URI land on
		// the connection, and its URI wins over /data; names are matched without regard to case.
		RestConnection c = conn("URI=/data; Pass=\"a;b\"\"c\"; A=1; A=2; Flag; Other=\"Timeout=5;URI=/other\"");
		assertEquals("/other", c.getSetting("uri"));
		assertEquals("5", c.getProperty("TIMEOUT"));
		// Inside quotes a ";" is literal text and a doubled quote becomes one quote.
		assertEquals("a;b\"c", c.getSetting("pass"));
		// For a repeated key the first value is kept, and a bare key with no "=" reads back as
		// empty, while an absent key gives null.
		assertEquals("1", c.getSetting("A"));
		assertEquals("", c.getSetting("flag"));
		assertNull(c.getSetting("missing"));
		// The Default variant does not expand a nested Other value.
		assertNull(ConnectionHelper.parseConnectionStringDefault("Other=\"X=1\"").get("X"));
		// Whatever quoteValue produces parses back to the exact original, including "=", ";" and
		// quotes.
		String quoted = ConnectionHelper.quoteValue("k=v;\"q\"");
		assertEquals("k=v;\"q\"", conn("P=" + quoted).getSetting("P"));
		// isTruthy trims and ignores case, so " YES " is true and an unknown word is false.
		assertTrue(ConnectionHelper.isTruthy(" YES "));
		assertFalse(ConnectionHelper.isTruthy("maybe"));
	}

	@Test
	void copiesSettingsOntoItem() throws Exception {
		// The cookie list keeps its entries in order, so b sits at index 2 after a and junk, and
		// only the first "=" splits name from value. CustomHeaders uses a literal
		// backslash-r-backslash-n as separator, and the ":skip" entry with an empty name adds no
		// header. IntConfigFoo becomes internalconfig "foo=1".
		String text = "Cookies=\"a=1; junk; b=x=y\";CustomHeaders=X-A: 1\\r\\nX-B:2\\r\\n:skip;"
				+ "IntConfigFoo=1;HttpInBufferSize=1024;FirewallType=none;ProxyAutoDetect=true";
		RestConnection c = conn(text);
		RSBItem item = new RSBItem();
		ConnectionHelper.applyConnectionAttributes(item, c);
		// Keep-alive comes out as "true" even though the string never sets it.
		assertEquals("true", item.getAttr("usehttpkeepalive"));
		assertEquals("a", item.getAttr("cookiename", 0));
		assertEquals("b", item.getAttr("cookiename", 2));
		assertEquals("x=y", item.getAttr("cookievalue", 2));
		assertEquals("X-B", item.getAttr("header:name", 1));
		assertEquals("2", item.getAttr("header:value", 1));
		assertNull(item.getAttr("header:name", 2));
		assertEquals("foo=1", item.getAttr("internalconfig"));
		assertEquals("1024", item.getAttr("HttpInBufferSize"));
		// FirewallType=none writes no firewall_type attribute, and ProxyAutoDetect=true is written
		// in upper case.
		assertNull(item.getAttr("firewall_type"));
		assertEquals("TRUE", item.getAttr("proxy_auto"));
		// The pool key follows the settings: the same text gives the same key, and a different
		// buffer size gives a different one.
		assertEquals(c.getPoolConfig().getKey(), conn(text).getPoolConfig().getKey());
		assertNotEquals(c.getPoolConfig().getKey(), conn("HttpInBufferSize=2048").getPoolConfig().getKey());

		// Test-file use is detected from GenerateHTTPTestFile on the connection, or from the
		// __httptestfile input attribute on a context.
		assertFalse(ConnectionHelper.hasHttpTestFile(c));
		RSBContext context = context(c);
		assertFalse(ConnectionHelper.usesHttpTestFile(context));
		context.getInputItem().setAttr("__httptestfile", "t.txt");
		assertTrue(ConnectionHelper.usesHttpTestFile(context));
		assertTrue(ConnectionHelper.hasHttpTestFile(conn("GenerateHTTPTestFile=x")));

		// IntConfig with no name after the prefix is rejected.
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper.applyConnectionAttributes(new RSBItem(), conn("IntConfig=1")));
		assertEquals("Internal config name and value cannot be empty.", e.getMessage());
	}

	@Test
	void buildsQueryStrings() {
		// The bare call percent-encodes and adds "?". A false second argument turns encoding off,
		// a false third argument drops the "?", and a true fourth argument writes spaces as "+".
		// An empty list gives "" with no "?".
		List<QueryParam> params = List.of(new QueryParam("q", "a b&c"), new QueryParam("n", "1"));
		assertEquals("?q=a%20b%26c&n=1", ConnectionHelper.buildQueryString(params));
		assertEquals("?q=a b&c&n=1", ConnectionHelper.buildQueryString(params, false));
		assertEquals("q=a%20b%26c&n=1", ConnectionHelper.buildQueryString(params, true, false));
		assertEquals("?q=a+b%26c&n=1", ConnectionHelper.buildQueryString(params, true, true, true));
		assertEquals("", ConnectionHelper.buildQueryString(List.of()));
	}

	@Test
	void checksAllowedOperations() throws Exception {
		// "all" yields -1, which has every bit set, and an empty text keeps the given default.
		assertEquals(-1, ConnectionHelper.parseOperationMask("all", 0));
		assertEquals(7, ConnectionHelper.parseOperationMask("", 7));
		assertEquals(7, ConnectionHelper.parseOperationMask("Insert", 7));
		// The comma list is matched regardless of case and surrounding spaces; insert and Update
		// together give mask 6.
		RestConnection c = conn("AllowedOperations=insert, Update;QueryFullMetadata=Orders,Items");
		assertEquals(6, c.getAllowedOperations());
		ConnectionHelper.checkOperationAllowed(c, "insert,update", "INSERT");
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper.checkOperationAllowed(c, "delete", "DELETE"));
		assertEquals("The provider does not allow the \"DELETE\" operation.", e.getMessage());
		// A connection without AllowedOperations lets DELETE through.
		ConnectionHelper.checkOperationAllowed(conn(""), "delete", "DELETE");
		// QueryFullMetadata is a comma list matched without regard to case; with no setting, no
		// table matches.
		assertTrue(ConnectionHelper.hasQueryFullMetadata(c, "items"));
		assertFalse(ConnectionHelper.hasQueryFullMetadata(c, "Other"));
		assertFalse(ConnectionHelper.hasQueryFullMetadata(conn(""), "Orders"));
	}

	@Test
	void filtersTableTypes() throws Exception {
		// With no TableType# input both tables and views are included.
		RSBContext context = context(conn(""));
		assertTrue(ConnectionHelper.hasTableType(context));
		assertTrue(ConnectionHelper.hasViewType(context));
		// Setting TableType# twice keeps both values, and once any are given only the listed types
		// count, so tables drop out.
		context.getInputItem().setAttr("TableType#", "system");
		context.getInputItem().setAttr("TableType#", "view");
		assertFalse(ConnectionHelper.hasTableType(context));
		assertTrue(ConnectionHelper.hasViewType(context));
	}

	@Test
	void keepsStatePerConnection(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("log.txt");
		// Logfile with Verbosity=2 gives the connection a file logger, and _userconnection=7
		// becomes the first part of cache keys.
		RestConnection a = conn("_userconnection=7;Logfile=" + log + ";Verbosity=2");
		RestConnection b = conn("");
		RSBContext context = context(a);
		// The store comes from the context's connection, and each connection keeps its own, so b
		// never sees "k".
		StateStore store = ConnectionHelper.getStateStoreFromConnection(context);
		ConnectionHelper.setStateValue(store, "k", "v1");
		assertEquals("v1", ConnectionHelper.getStateValue(a.getStateStore(), "k"));
		assertNull(ConnectionHelper.getStateValue(b.getStateStore(), "k"));
		// getFileUtil gives null until a "fileutil" entry is put into the connection's store.
		assertNull(ConnectionHelper.getFileUtil(context));
		FileUtil util = new FileUtil();
		a.getStateStore().put("fileutil", util);
		assertSame(util, ConnectionHelper.getFileUtil(a));
		// A "statestore" object on the context takes precedence over the one on its connection.
		context.setObject("statestore", b.getStateStore());
		assertSame(b.getStateStore(), ConnectionHelper.getStateStore(context));

		RSBItem item = new RSBItem();
		context.setObject("queryid", "q1");
		// The key is the user connection and the query id joined by ":", and the query id is also
		// written to iterator@key. With neither set the key is "0:0".
		assertEquals("7:q1", ConnectionHelper.buildCacheKey(context, item));
		assertEquals("q1", item.getAttr("iterator@key"));
		assertEquals("0:0", ConnectionHelper.buildCacheKey(context(b), new RSBItem()));

		Logger logger = ConnectionHelper.getConnectionLogger(context);
		// Level 3 is above Verbosity 2 and is not written; level 2 is written as level, message
		// name and text on one line.
		logger.log(3, "Test", "hidden");
		a.log(2, Messages.PAGE_SUCCESS, "shown");
		assertEquals(List.of("2 PageSuccess shown"), Files.readAllLines(log));
		// Without a Logfile there is no logger at all.
		assertNull(ConnectionHelper.getConnectionLogger(context(b)));
		// An unset variable gives null here, not the "d" passed as default.
		assertNull(ConnectionHelper.getEnvOrDefault("CALVORA_UNSET_VARIABLE", "d", logger));
		assertEquals(System.getenv("PATH"), ConnectionHelper.getEnvOrDefault("PATH", "d", logger));
	}
}
