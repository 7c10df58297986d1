/*
 * Tests a range of ConnectionHelper statement helpers: query and page logging, expression names,
 * type mapping, narrowing a SELECT, procedure names, cache decisions, replication time-check
 * columns and foreign key references. connection() builds a RestConnection that logs at verbosity
 * 2 to log.txt in the temporary folder, so the logging test can read the lines back. select()
 * builds "SELECT <columns> FROM Orders" from bare column references.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;

class StatementHelpersTest {
	@TempDir
	Path dir;

	static SelectQuery select(String... columns) {
		ItemList<Identifier> list = new ItemList<>();
		for (String c : columns) {
			list.add(new ColumnRef(c));
		}
		return new SelectQuery(list, new TableReference(new TableIdentifier("Orders"), null));
	}

	/**
	 * The caller's settings come after Logfile and Verbosity in the connection string.
	 */
	RestConnection connection(String settings) throws Exception {
		return new RestConnection(ConnectionHelper.parseConnectionString(
				"Logfile=" + dir.resolve("log.txt") + ";Verbosity=2;" + settings, true));
	}

	@Test
	void logsQueries() throws Exception {
		RestConnection conn = connection("");
		long start = System.currentTimeMillis();
		// The flags KEY_INFO and SINGLE_ROW are logged as the mode "Key Info" alone.
		ConnectionHelper.logQueryExecuting(conn, "SELECT 1", QueryModes.KEY_INFO | QueryModes.SINGLE_ROW);
		ParsedStatement st = new ParsedStatement("", select("Id"));
		ConnectionHelper.logQueryExecuted(conn, st, QueryModes.SCHEMA_ONLY | QueryModes.KEY_INFO, 3, start);
		// A statement without a SELECT is logged by its text, and with mode 0 the line shows no
		// Mode and no result count.
		ConnectionHelper.logQueryExecuted(conn, new ParsedStatement("DELETE FROM t", null), 0, 3, start);
		ConnectionHelper.logPageSuccess(conn, "token2", 10, start);
		List<String> lines = Files.readAllLines(dir.resolve("log.txt"));
		// One line is written for each of the four logging calls above.
		assertEquals(4, lines.size());
		assertEquals("2 QueryExecuting Executing query: [SELECT 1] Mode: [Key Info]", lines.get(0));
		// The elapsed time varies, so the line is matched with \d+ ms.
		assertTrue(lines.get(1).matches(
				"2 QueryExecuted Executed query: \\[SELECT Id FROM Orders\\] Mode: \\[Schema Only\\] Success: 3 results \\(\\d+ ms\\)"),
				lines.get(1));
		assertTrue(lines.get(2).matches("2 QueryExecuted Executed query: \\[DELETE FROM t\\] Success: \\(\\d+ ms\\)"), lines.get(2));
		assertTrue(lines.get(3).matches("2 PageSuccess Page successful: 10 results \\(\\d+ ms\\) NextPage: \\[token2\\]"), lines.get(3));

		// A statement context may lift the connection's restriction.
		RSBContext context = new RSBContext();
		context.setObject("connection", conn);
		// The connection alone does not enable query logging; a StatementContext(true) under
		// "statement" does.
		assertFalse(ConnectionHelper.shouldLogQuery(context));
		context.setObject("statement", new StatementContext(true));
		assertTrue(ConnectionHelper.shouldLogQuery(context));
	}

	@Test
	void namesExpressionsAndTypes() throws Exception {
		ParamRef text = new ParamRef("@t");
		text.bind(new Value("b-c", DataType.STRING, null));
		FunctionCall fc = new FunctionCall("concat", new ColumnRef("a"), text, new Placeholder());
		// The name is built from the function name and its arguments, joined by underscores. The
		// bound value "b-c" adds b_c, and the placeholder adds nothing.
		assertEquals("concat_a_b_c", ConnectionHelper.buildExpressionName(fc));
		fc = new FunctionCall("upper", new FunctionCall("concat", new ColumnRef("First"), new ColumnRef("Last")));
		// For nested calls the name is "rsbexpr" followed by sumChars of the joined name.
		assertEquals("rsbexpr" + ConnectionHelper.sumChars("upper_concat_First_Last"), ConnectionHelper.buildExpressionName(fc));
		// sumChars adds the character codes: 'a' 97 plus 'b' 98 gives 195.
		assertEquals("195", ConnectionHelper.sumChars("ab"));

		assertEquals(DataType.DATETIME, ConnectionHelper.mapSqlTypeToColumnType(Types.TIME));
		assertEquals("int", ConnectionHelper.sqlTypeName(Short.class));
		assertEquals("ALTERTABLE", ConnectionHelper.statementTypeName(StatementType.ALTERTABLE));
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper.parseIntValue("4x"));
		assertEquals("The value 4x is not a valid integer.", e.getMessage());
	}

	@Test
	void narrowsSelectAndNamesProcedure() throws Exception {
		SelectQuery select = select("Id", "Name", "Total");
		StatementInfo info = new StatementInfo(new ParsedStatement("SELECT Id, Name, Total FROM Orders", select), 1,
				QueryModes.KEY_INFO, "opts");
		info.setContext(new StatementContext(true));
		ColumnSet computed = new ColumnSet(new ColumnMetadata[] { new ColumnMetadata("NAME", Types.VARCHAR, 10) });
		// The computed column NAME removes Name from the SELECT, ignoring case, and the result is
		// a new StatementInfo.
		StatementInfo narrowed = ConnectionHelper.filterStatementColumns(info, computed);
		assertEquals("SELECT Id, Total FROM Orders", narrowed.getStatement().getSelect().toString());
		// The original query is not changed, and the narrowed info shares the same context object.
		assertEquals("SELECT Id, Name, Total FROM Orders", select.toString());
		assertSame(info.getContext(), narrowed.getContext());
		// With an empty computed set, the same StatementInfo is returned.
		assertSame(info, ConnectionHelper.filterStatementColumns(info, new ColumnSet(new ColumnMetadata[0])));

		assertEquals("GetOrders", ConnectionHelper.getProcedureName(
				new ParsedStatement("EXEC dbo.GetOrders", null, new TableName(null, "dbo", "GetOrders"), false)));
		RSBException e = assertThrows(RSBException.class,
				() -> ConnectionHelper.getProcedureName(new ParsedStatement("EXEC Nope", null)));
		assertEquals("The \"EXEC Nope\" Stored Procedure is not found.", e.getMessage());
	}

	@Test
	void decidesCaching() throws Exception {
		RestConnection conn = connection("");
		StatementInfo plain = new StatementInfo(new ParsedStatement("SELECT * FROM t", select()), 1, 0, null);
		StatementInfo meta = new StatementInfo(new ParsedStatement("", new TableMetadataNode("sys_tables")), 1, 0, null);
		StatementInfo none = new StatementInfo(new ParsedStatement("COMMIT", null), 1, 0, null);
		StatementInfo cache = new StatementInfo(new ParsedStatement("CACHE t", null, null, true), 1, 0, null);
		// A plain SELECT is not cacheable, but a table metadata statement is.
		assertFalse(ConnectionHelper.isCacheable(conn, plain));
		assertTrue(ConnectionHelper.isCacheable(conn, meta));
		assertFalse(ConnectionHelper.shouldBypassCache(plain, conn));
		// A statement with no query, such as COMMIT, and one created with the CACHE flag both
		// bypass the cache.
		assertTrue(ConnectionHelper.shouldBypassCache(none, conn));
		assertTrue(ConnectionHelper.shouldBypassCache(cache, conn));

		assertTrue(ConnectionHelper.hasValueSource(new SourceCall(new TableName("fn"))));
		assertFalse(ConnectionHelper.hasValueSource(new SourceQuery(null)));
		// A null catalog is left out, and schema and table are joined with a dot.
		assertEquals("dbo.Orders", ConnectionHelper.getSourceName(new SourceTable(new TableName(null, "dbo", "Orders"))));
	}

	@Test
	void readsReplicationColumns() throws Exception {
		// In the setting, entries are separated by commas and the columns inside an entry by
		// semicolons. The bare entry "c" is the fallback for other tables.
		RestConnection conn = connection("ReplicateTimeCheckColumns=\"cat.schema.table=a;b,c\"");
		assertEquals(Arrays.asList("a", "b"),
				Arrays.asList(ConnectionHelper.getReplicationColumns(conn, new TableName("cat", "schema", "table"), null)));
		assertEquals(Arrays.asList("c"),
				Arrays.asList(ConnectionHelper.getReplicationColumns(conn, new TableName("cat", "schema", "other"), null)));
		// schema.table and the bare name match too; the most specific form present decides.
		assertEquals(Arrays.asList("u"), ConnectionHelper.parseKeyColumns("[S].T=u, x.T=v, w", "cat", "s", "t", ','));
		// Here the separator is a comma, so "v;w" is a single entry whose columns are v and w.
		assertEquals(Arrays.asList("v", "w"), ConnectionHelper.parseKeyColumns("x.T=v;w", null, "x", "T", ','));

		// A malformed entry is logged as a warning and gives no columns.
		Logger logger = new Logger(dir.resolve("warn.txt").toString(), 2);
		// The setting is passed in directly instead of read from the connection; the name with two
		// dots gives no columns.
		assertEquals(0, ConnectionHelper.getReplicationColumns(conn, new TableName("t"), logger, "a..b=x", "").length);
		assertEquals("2 ReplicationWarning Warning: A name was expected, but [.] was found.",
				Files.readAllLines(dir.resolve("warn.txt")).get(0));
	}

	@Test
	void readsForeignKeyReferences() throws Exception {
		ColumnMetadata column = new ColumnMetadata("OrderId", Types.INTEGER, 10) {
			@Override
			public String getReferences() {
				// References are separated by commas, each with an optional "name=" prefix and
				// dotted parts that may be bracketed.
				return "fk1=Orders.Id, [c].s.Items.[Order Id]";
			}
		};
		Hashtable<String, Short> keys = new Hashtable<>();
		IndexEntry[] entries = ConnectionHelper.parseIndexColumns(column, keys);
		assertEquals(2, entries.length);
		// A two-part reference gives table and column with no schema, and fk1 becomes the key
		// name.
		assertEquals(Arrays.asList(null, "Orders", "Id", "fk1"),
				Arrays.asList(entries[0].pkSchema, entries[0].pkTable, entries[0].pkColumn, entries[0].fkName));
		// Four parts fill catalog, schema, table and column; brackets are removed and the space in
		// "Order Id" is kept.
		assertEquals(Arrays.asList("c", "s", "Items", "Order Id"),
				Arrays.asList(entries[1].pkCatalog, entries[1].pkSchema, entries[1].pkTable, entries[1].pkColumn));
		// The keys table keeps a counter for each index, and the first reference gets 1.
		assertEquals(1, entries[1].keySeq);
		// A second reference to the same index takes the next key offset.
		assertEquals(2, ConnectionHelper.parseIndexColumns(column, keys)[0].keySeq);

		ColumnMetadata unclosed = new ColumnMetadata("OrderId", Types.INTEGER, 10) {
			@Override
			public String getReferences() {
				return "[Orders.Id";
			}
		};
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper.parseIndexColumns(unclosed, keys));
		// The message gives the position of the unclosed bracket and the full reference text.
		assertEquals("Unclosed [ at position 0 of [[Orders.Id].", e.getMessage());
	}
}
