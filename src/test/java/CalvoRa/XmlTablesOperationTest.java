/*
 * Runs XmlTablesOperation on XML files in a temporary folder and checks the table rows it pushes.
 * The hierarchical model gives one row per element path that repeats under its parent, with parent
 * links. The flat model gives one row listing all such paths. The XMLTABLE format takes row, name
 * and value paths from the input. run builds a RestConnection from a connection string, sets
 * inputs, executes the operation and returns the context's results, and byName indexes those rows
 * by tablename.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class XmlTablesOperationTest {

	/**
	 * order repeats under orders, line under the first order, and item under x and under each y. A
	 * y occurs only once under each parent.
	 */
	static final String DOC = "<?xml version='1.0'?><root><orders><order><line/><line/></order><order><line/></order></orders>"
			+ "<a><x><item/><item/></x></a><b><y><item/><item/></y></b><c><y><item/><item/></y></c></root>";

	@TempDir
	Path dir;

	/**
	 * inputs are taken as name, value pairs in turn.
	 */
	static List<RSBItem> run(String connection, String... inputs) throws Exception {
		RSBContext context = new RSBContext();
		// The operation is given its connection in the context under the name "connection".
		context.setObject("connection", new RestConnection(ConnectionHelper.parseConnectionString(connection, true)));
		for (int i = 0; i < inputs.length; i += 2) {
			// Each name gets a single value, so a repeated name replaces the earlier one.
			context.getInputItem().setAttr(inputs[i], inputs[i + 1]);
		}
		new XmlTablesOperation().exec(context);
		return context.getResults();
	}

	static Map<String, RSBItem> byName(List<RSBItem> items) throws Exception {
		Map<String, RSBItem> map = new HashMap<>();
		for (RSBItem item : items) {
			// A later row with the same name would overwrite an earlier one, so the map also tests
			// that names are distinct.
			map.put(item.getAttr("tablename"), item);
		}
		return map;
	}

	@Test
	void hierarchicalModelGivesOneTablePerPathWithParentAndDistinctNames() throws Exception {
		Path file = Files.writeString(dir.resolve("orders.xml"), DOC);
		Map<String, RSBItem> tables = byName(run("URI=" + file + ";DataModel=Hierarchical"));
		// The earlier /b/y/item is renamed from its own segments (not y_y_item).
		Map<String, String> paths = Map.of("order", "/root/orders/order", "line", "/root/orders/order/line", "x_item", "/root/a/x/item",
				"b_y_item", "/root/b/y/item", "c_y_item", "/root/c/y/item");
		// Exactly these five tables appear: root, orders, a, b, c and the single y elements do not
		// repeat and give none.
		assertEquals(paths.keySet(), tables.keySet());
		for (String name : paths.keySet()) {
			assertEquals(paths.get(name), tables.get(name).getAttr("other:xpath"));
		}
		RSBItem line = tables.get("line");
		assertEquals("order", line.getAttr("other:parenttablename"));
		assertEquals("/root/orders/order", line.getAttr("other:parenttablepath"));
		// The parent lists its child table's path under excludepaths.
		assertEquals("/root/orders/order/line", tables.get("order").getAttr("other:excludepaths"));
		assertNull(tables.get("order").getAttr("other:parenttablename"));
		// With a file URI, the discovery URI is that file.
		assertEquals(file.toString(), line.getAttr("other:metadatadiscoveryuri"));
	}

	@Test
	void flatModelGivesOneTableAndUnreadableCandidateIsSkipped() throws Exception {
		// a.xml cannot be parsed, so the operation moves on to b.xml, as the discovery URI below
		// shows.
		Files.writeString(dir.resolve("a.xml"), "<root><broken>");
		Files.writeString(dir.resolve("b.xml"), DOC);
		List<RSBItem> tables = run("URI=" + dir);
		assertEquals(1, tables.size());
		assertEquals("order", tables.get(0).getAttr("tablename"));
		assertEquals(dir.resolve("b.xml").toString(), tables.get(0).getAttr("other:metadatadiscoveryuri"));
		// All five repeated paths are joined with ';' in document order.
		assertEquals("/root/orders/order;/root/orders/order/line;/root/a/x/item;/root/b/y/item;/root/c/y/item",
				tables.get(0).getAttr("other:xpath"));
		// TableName overrides the default table name.
		assertEquals("Sales", run("URI=" + dir + ";TableName=Sales").get(0).getAttr("tablename"));
	}

	@Test
	void noReadableCandidateFails() throws Exception {
		Files.writeString(dir.resolve("a.xml"), "not xml");
		RSBException ex = assertThrows(RSBException.class, () -> run("URI=" + dir));
		// The message is checked by prefix only, and some underlying failure must be attached as
		// the cause.
		assertTrue(ex.getMessage().startsWith("Unable to find any valid XML resource"), ex.getMessage());
		assertNotNull(ex.getCause());
	}

	@Test
	void xpathSettingAndXmlTableFormat() throws Exception {
		Path file = Files.writeString(dir.resolve("doc.xml"), DOC);
		// The trailing slash is dropped, DataModel is matched regardless of case, and only the
		// given path becomes a table.
		List<RSBItem> tables = run("URI=" + file + ";XPath=/root/orders/order/;DataModel=HIERARCHICAL");
		assertEquals(1, tables.size());
		assertEquals("/root/orders/order", tables.get(0).getAttr("other:xpath"));
		// a path that is only the root wildcard takes the default table name
		assertEquals("doc", run("URI=" + file + ";XPath=/*;DataModel=HIERARCHICAL").get(0).getAttr("tablename"));
		// The xpath input holds row:, name: and value: parts split at ';', which become rowspath,
		// columnnamepath and columnvaluepath.
		RSBItem table = run("URI=" + file + ";XMLFormat=XMLTABLE", "xpath", "row:/root/a;name:/root/a/n;value:/root/a/v").get(0);
		// By default the table name is the file name without .xml, so doc.xml gives doc.
		assertEquals("doc", table.getAttr("tablename"));
		assertEquals("/root/a", table.getAttr("rowspath"));
		assertEquals("/root/a/n", table.getAttr("columnnamepath"));
		assertEquals("/root/a/v", table.getAttr("columnvaluepath"));
		// XMLTABLE without the xpath input fails.
		assertThrows(RSBException.class, () -> run("URI=" + file + ";XMLFormat=XMLTABLE"));
	}
}
