/*
 * Tests FileExportOperation, which writes each inserted row as a delimited line into a file under
 * the given uri folder. insert adds table=orders and the temp folder as uri, runs one exec and
 * returns the items that run pushed. Reusing one connection across inserts is what lets rows share
 * a file or continue a batch count. The tests cover appending under one header, one file per batch
 * with generated names, header and delimiter options, and buildOutputPath.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBItem;

class FileExportOperationTest {
	@TempDir
	Path dir;

	private RestConnection connect() throws Exception {
		return new RestConnection(ConnectionHelper.parseConnectionString("URI=" + dir, true));
	}

	private RSBContext context(RestConnection conn, String... inputs) {
		RSBContext context = new RSBContext();
		context.setObject("connection", conn);
		for (int i = 0; i < inputs.length; i += 2) {
			context.getInputItem().setAttr(inputs[i], inputs[i + 1]);
		}
		return context;
	}

	/** One insert as the host runs it: the row's values plus table and uri; gives what it pushed. */
	private List<RSBItem> insert(RestConnection conn, String... inputs) throws Exception {
		// copyOf pads the array with four nulls, filled in next.
		String[] all = Arrays.copyOf(inputs, inputs.length + 4);
		all[inputs.length] = "table";
		all[inputs.length + 1] = "orders";
		all[inputs.length + 2] = "uri";
		all[inputs.length + 3] = dir.toString();
		RSBContext context = context(conn, all);
		new FileExportOperation().exec(context);
		return context.getResults();
	}

	private String read(String path) throws Exception {
		return Files.readString(dir.resolve(path));
	}

	@Test
	void singleFileAppendsRowsUnderOneHeader() throws Exception {
		RestConnection conn = connect();
		// A value holding a comma and quotes is written quoted with doubled quotes, and lines end
		// in CRLF; the header appears only once across the three inserts.
		Vector<RSBItem> pushed = new Vector<>(insert(conn, "id", "1", "name", "Ann, \"A\""));
		pushed.addAll(insert(conn, "id", "2", "name", "Bob"));
		pushed.addAll(insert(conn, "id", "3", "name", "Cy"));
		assertEquals("id,name\r\n1,\"Ann, \"\"A\"\"\"\r\n2,Bob\r\n3,Cy\r\n", read("orders.csv"));
		// one pushed item per row written, each counted as one affected row
		assertEquals(3, pushed.size());
		assertEquals("Bob", pushed.get(1).getAttr("name"));
		ResultSet result = new ResultSet();
		// fillResultRows turns each pushed item into one AffectedRows row, and each holds "1".
		ConnectionHelper.fillResultRows(new ColumnMetadata[] { new ColumnMetadata("AffectedRows", Types.INTEGER, 10) }, result, pushed);
		assertEquals(List.of(List.of("1"), List.of("1"), List.of("1")), result.getRows());
	}

	@Test
	void filePerBatchWritesOneFilePerBatch() throws Exception {
		RestConnection conn = connect();
		RSBContext path = context(conn, "InsertMode", "FilePerBatch", "BatchNamingConvention", "TableName_BatchNumber");
		path.setObject("Query", new QueryStatement(new TableName("orders")));
		// This naming puts files in a folder named after the table, as table_batch, and the first
		// batch is 1.
		assertEquals("orders/orders_1.csv", FileExportOperation.buildOutputPath(path));
		// In FilePerBatch mode each insert on the connection starts a new batch: 1, then 2.
		insert(conn, "InsertMode", "FilePerBatch", "BatchNamingConvention", "TableName_BatchNumber", "id", "1");
		insert(conn, "InsertMode", "FilePerBatch", "BatchNamingConvention", "TableName_BatchNumber", "id", "2");
		assertEquals("id\r\n1\r\n", read("orders/orders_1.csv"));
		assertEquals("id\r\n2\r\n", read("orders/orders_2.csv"));
		// the default names are the batch start time and number, here without a batch folder; the
		// hour is on the 24-hour clock (a zone where it is now 15:00 to 15:59)
		TimeZone zone = TimeZone.getDefault();
		// The offset makes the local hour 15; for example at 09 UTC the zone is GMT+6.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			// This is the third batch on the connection, hence the "_3" suffix.
			insert(conn, "InsertMode", "FilePerBatch", "CreateBatchFolder", "false", "id", "3");
		} finally {
			TimeZone.setDefault(zone);
		}
		// The generated name is 17 digits then "_3", and its hour sits at positions 8 and 9, after
		// an eight-digit date.
		String[] names = dir.toFile().list((d, n) -> n.matches("\\d{17}_3\\.csv"));
		assertEquals(1, names.length);
		assertEquals("15", names[0].substring(8, 10));
		assertEquals("id\r\n3\r\n", read(names[0]));
	}

	@Test
	void headerDelimiterRowNumberAndPaths() throws Exception {
		RestConnection conn = connect();
		// No header is written, and ";" is the delimiter. A value containing ";" is quoted, an
		// empty last value leaves a trailing ";", and HideRowNumber keeps RowNumber out of the
		// line.
		insert(conn, "IncludeHeader", "false", "Delimiter", ";", "RowNumber", "7", "HideRowNumber", "true", "a", "x;y", "b", "");
		insert(conn, "IncludeHeader", "false", "Delimiter", ";", "a", "z", "b", "w");
		assertEquals("\"x;y\";\r\nz;w\r\n", read("orders.csv"));
		// without a table the uri is used as given
		String custom = dir.resolve("custom.out").toString();
		// With no table the uri is the whole output path, so the file is not named after a table.
		new FileExportOperation().exec(context(conn, "uri", custom, "InsertMode", "Other", "c", "1"));
		assertEquals("c\r\n1\r\n", read("custom.out"));
		// buildOutputPath takes the table from the Query object when Table is not given, and keeps its extension
		RSBContext query = context(conn);
		query.setObject("Query", new QueryStatement(new TableName("sales")));
		// ".csv" is added only when the table name has no extension.
		assertEquals("sales.csv", FileExportOperation.buildOutputPath(query));
		query.getInputItem().setAttr("Table", "sales.txt");
		assertEquals("sales.txt", FileExportOperation.buildOutputPath(query));
	}
}
