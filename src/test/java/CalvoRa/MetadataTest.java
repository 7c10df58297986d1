/*
 * Tests ConnectionHelper's metadata helpers over a folder of two CSV files: finding tables and
 * columns, building an API script, building primary key index rows, filling result rows, and temp
 * CSV paths. Each test gets its context from context(). That method rewrites both CSV files and
 * stores a RestConnection under "connection" in a fresh RSBContext. The helpers then find the
 * connection through that context.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class MetadataTest {
	/**
	 * JUnit injects a fresh folder for each test, so CSV files and temp paths from one test are
	 * not seen by another.
	 */
	@TempDir
	Path dir;

	/**
	 * The given settings get ";URI=" plus the folder appended, so an empty settings string still
	 * points the connection at the CSV files.
	 */
	private RSBContext context(String settings) throws Exception {
		Files.writeString(dir.resolve("people.csv"), "Name,Age\nAnn,34\n");
		Files.writeString(dir.resolve("pets.csv"), "Name,Kind\nRex,dog\n");
		RSBContext context = new RSBContext();
		context.setObject("connection", new RestConnection(ConnectionHelper.parseConnectionString(settings + ";URI=" + dir, true)));
		return context;
	}

	/**
	 * Renders columns as space-separated "name:type" pairs, such as "Name:string Age:int" for
	 * people.csv; trim removes the trailing space.
	 */
	private static String names(ColumnMetadata[] columns) {
		StringBuilder sb = new StringBuilder();
		for (ColumnMetadata c : columns) {
			sb.append(c.getName()).append(':').append(TypeMapper.getTypeName(c.getDataType())).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void findsTablesAndColumnsByName() throws Exception {
		RSBContext context = context("Catalog=c");
		// The lookup ignores case: "PEOPLE" finds the table, which is reported under its stored
		// name "people", with the Catalog setting as its catalog.
		TableInfo table = ConnectionHelper.listTables(context, "PEOPLE", true);
		assertEquals("people c TABLE", table.getName() + " " + table.getCatalog() + " " + table.getTableType());
		// The expected types are string for Name and int for Age, whose only value in the file is
		// 34.
		assertEquals("Name:string Age:int", names(ConnectionHelper.listColumns(context, "people")));
		ColumnSet set = ConnectionHelper.listColumnSet(context, "people");
		assertEquals("Age", ConnectionHelper.findColumn("AGE", set).getName());
		assertEquals("Name", ConnectionHelper.findColumnInTable("people", "name", set).getName());
		// An unknown column raises an exception whose message names both the column and the table.
		assertEquals("Unrecognized column [zzz] in query for table [people].",
				assertThrows(RSBException.class, () -> ConnectionHelper.findColumn("zzz", set)).getMessage());
		// The loop shows that listTables and listColumns fail with the same message for an unknown
		// table.
		for (String missing : new String[] { "tables", "columns" }) {
			RSBException e = assertThrows(RSBException.class, () -> {
				if (missing.equals("tables")) {
					ConnectionHelper.listTables(context, "nope", false);
				} else {
					ConnectionHelper.listColumns(context, "nope");
				}
			});
			assertEquals("A table could not be found that matches nope.", e.getMessage());
		}
		// a name in two tables is ambiguous unless the table is given
		ColumnMetadata[] people = ConnectionHelper.listColumns(context, "people");
		ColumnMetadata[] pets = ConnectionHelper.listColumns(context, "pets");
		// Joins the columns of both tables into one set, so "Name" occurs twice.
		ColumnSet both = new ColumnSet(new ColumnMetadata[] { people[0], people[1], pets[0], pets[1] });
		// When the table is named, the pets column is returned, and it is the same object that was
		// put in.
		assertSame(pets[0], ConnectionHelper.findColumnInTable("pets", "Name", both));
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper.findColumn("name", both));
		// Without a table, "name" is rejected, and the message names people, whose columns come
		// first in the set.
		assertEquals("Unrecognized column [name] in query for table [people].", e.getMessage());
	}

	@Test
	void buildsAnApiScriptForATable() throws Exception {
		RSBContext context = context("");
		TableInfo table = ConnectionHelper.listTables(context, "people", false);
		RSBItem item = context.createItem();
		item.setAttr("x", "a\\b");
		String script = ConnectionHelper.buildApiScript(table, ConnectionHelper.listColumns(context, "people"), item,
				"csvSelect", "csvInsert", "", "", "", false);
		assertTrue(script.contains("<api:info title=\"people\" description=\"\" other:uri=\""), script);
		// The expected attr line is column-aligned, so this check depends on the exact padding
		// between attributes.
		assertTrue(script.contains("<attr   name=\"Age\"    xs:type=\"int\"      columnsize=\"10\"     precision=\"10\"   readonly=\"false\""), script);
		// A backslash in an item attribute is doubled in the script: a\b is written as a\\b.
		assertTrue(script.contains("<api:set attr=\"x\" value=\"a\\\\b\" />"), script);
		// The insert operation is called under a POST script, and the lines end in CRLF.
		assertTrue(script.contains("<api:script method=\"POST\">\r\n    <api:call op=\"csvInsert\">"), script);
		assertFalse(script.contains("MERGE"), script);
	}

	@Test
	void buildsPrimaryKeyIndexRows() throws Exception {
		// With TypeDetectionScheme=ColumnCount and IncludeRowNumber=true, the only primary key is
		// the RowNumber column.
		RSBContext context = context("Catalog=c;Schema=s;TypeDetectionScheme=ColumnCount;ColumnCount=2;IncludeRowNumber=true");
		KeyIndex[] keys = ConnectionHelper.buildPrimaryKeyIndexes((Connection) context.getObject("connection"), null, null, "people");
		assertEquals(1, keys.length);
		KeyIndex k = keys[0];
		// The index name is catalog, schema and table in upper case, joined by underscores, with
		// _PRIMARYKEY_INDEX added; the key ordinal is 0.
		assertEquals("c s people RowNumber C_S_PEOPLE_PRIMARYKEY_INDEX 0", k.catalog + " " + k.schema + " " + k.table + " "
				+ k.column + " " + k.indexName + " " + k.ordinal);
		// A null catalog and an empty schema are left out, and the dot in "t.x" becomes an
		// underscore, which gives T_X_ID_INDEX.
		assertEquals("T_X_ID_INDEX", ConnectionHelper.buildIndexName(null, "", "t.x", "id"));
	}

	@Test
	void fillsResultRowsWithAffectedRows() throws Exception {
		Vector<RSBItem> rows = new Vector<>();
		// Each inner array holds attribute name/value pairs, read two at a time below.
		for (String[] attrs : new String[][] { { "Name", "a" }, { "Name", "b", "Success", "false" }, { "Name", "c", "ErrorMessage", "x" } }) {
			RSBItem item = new RSBItem();
			for (int i = 0; i < attrs.length; i += 2) {
				item.setAttr(attrs[i], attrs[i + 1]);
			}
			rows.add(item);
		}
		ResultSet result = new ResultSet();
		ConnectionHelper.fillResultRows(new ColumnMetadata[] { new ColumnMetadata("Name", Types.VARCHAR, 10),
				new ColumnMetadata("AffectedRows", Types.INTEGER, 10) }, result, rows);
		// AffectedRows becomes 1 for a plain row. It becomes 0 when Success is "false" or when an
		// ErrorMessage is present.
		assertEquals(List.of(List.of("a", "1"), List.of("b", "0"), List.of("c", "0")), result.getRows());
		// no columns: one "id" column, which these rows lack
		ResultSet ids = new ResultSet();
		// With null columns, the result gets a single "id" column; row "a" has no id attribute, so
		// its cell is null.
		ConnectionHelper.fillResultRows(null, ids, new Vector<>(rows.subList(0, 1)));
		assertEquals("id", ids.getColumns().get(0).getName());
		assertEquals(1, ids.getRows().size());
		assertNull(ids.getRows().get(0).get(0));
	}

	@Test
	void tempCsvPaths() throws Exception {
		// java.io.tmpdir is a JVM-wide property, so it is saved here and restored in finally for
		// the tests that follow.
		String saved = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", dir.toString());
		try {
			String folder = dir + File.separator + "Acme" + File.separator + "REST Data Provider" + File.separator;
			assertEquals(folder + "ACME_Temp_t.csv", ConnectionHelper.getTempCsvPath("t"));
			// getTempCsvPath also creates the vendor and provider folders under the temp
			// directory.
			assertTrue(new File(folder).isDirectory());
			// buildTempCsvPath puts the prefix in front exactly as given and adds no separator.
			assertEquals("x/ACME_Temp_t.csv", ConnectionHelper.buildTempCsvPath("x/", "t"));
		} finally {
			System.setProperty("java.io.tmpdir", saved);
		}
	}
}
