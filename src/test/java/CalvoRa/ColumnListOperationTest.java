/*
 * Tests ColumnListOperation against CSV files written into a JUnit temp folder that serves as the
 * connection's URI folder. The columns helper builds an RSBContext holding a RestConnection and
 * sets input attributes. It runs the operation once and flattens the pushed result items into a
 * name-to-type map, in push order, so each assertion compares a single string. The tests cover
 * type inference from row data, the None and ColumnCount detection schemes, scan depth with
 * culture and date formats, and predefined columns read from schema.ini.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class ColumnListOperationTest {
	@TempDir
	Path dir;

	/** Runs ColumnListOperation as the host does; gives column name to DataTypeName, in order. */
	private Map<String, String> columns(String settings, String... inputs) throws Exception {
		RSBContext context = new RSBContext();
		// The temp folder is appended as the last URI setting, so it applies only when the
		// caller's settings carry no URI of their own.
		context.setObject("connection", new RestConnection(ConnectionHelper.parseConnectionString(settings + ";URI=" + dir, true)));
		// Inputs are name/value pairs, so an odd count fails with an index error on the last name.
		for (int i = 0; i < inputs.length; i += 2) {
			context.getInputItem().setAttr(inputs[i], inputs[i + 1]);
		}
		new ColumnListOperation().exec(context);
		Map<String, String> result = new LinkedHashMap<>();
		for (RSBItem item : context.getResults()) {
			// Key columns get a "/key" suffix only when IsKey is exactly "true", as in
			// RowNumber=string/key.
			result.put(item.getAttr("ColumnName"), item.getAttr("DataTypeName") + ("true".equals(item.getAttr("IsKey")) ? "/key" : ""));
		}
		return result;
	}

	private void csv(String name, String text) throws Exception {
		Files.writeString(dir.resolve(name), text);
	}

	@Test
	void rowScanListsColumnsWithTheirTypes() throws Exception {
		// The second Name value holds doubled quotes and a newline inside quotes, yet stays one
		// record. Big's 5000000000 is beyond int range, so it becomes long. Cost's currency-marked
		// values still count as decimal, and mixed-case true/FALSE gives bool. Note is empty in
		// every row and so stays string.
		csv("people.csv", "Name,Age,Big,Price,Cost,Joined,At,Seen,Active,Note\r\n"
				+ "\"Smith, Ann\",34,5000000000,1.5,$2.50,2021-03-15,09:30,2021-03-15 09:30:00,true,\r\n"
				+ "\"Bob \"\"B\"\"\nJones\",41,7,300,$3,2019-11-02,10:00:01,2021-03-16T10:00,FALSE,\r\n");
		assertEquals("{Name=string, Age=int, Big=long, Price=decimal, Cost=decimal, Joined=date, At=time, "
				+ "Seen=datetime, Active=bool, Note=string}", columns("", "tablename", "people").toString());
		// the URI may name the file itself (the first URI setting counts); then no other table is found
		assertEquals(10, columns("URI=" + dir.resolve("people.csv"), "tablename", "PEOPLE.csv").size());
		// Once the URI names a file, any other table name fails with the not-found message.
		RSBException e = assertThrows(RSBException.class, () -> columns("URI=" + dir.resolve("people.csv"), "tablename", "nope"));
		assertEquals("A table could not be found that matches nope.", e.getMessage());
	}

	@Test
	void noneAndColumnCountSchemes() throws Exception {
		csv("t.csv", "a;b;c\n1;;x\n");
		// Without a Delimiter setting ";" is not a separator, so the whole header becomes one
		// column.
		assertEquals("{a;b;c=string}", columns("", "tablename", "t", "TypeDetectionScheme", "None").toString());
		assertEquals("{a=string, b=string, c=string}",
				columns("Delimiter=\";\"", "tablename", "t", "TypeDetectionScheme", "None").toString());
		// ColumnCount with no table yields generated names Col0 up to ColumnCount minus one, all
		// typed string.
		assertEquals("{Col0=string, Col1=string}", columns("", "TypeDetectionScheme", "ColumnCount", "ColumnCount", "2").toString());
		// The optional columns come after the generated ones, and RowNumber is the only key
		// column.
		assertEquals("{Col0=string, _ResourceURI=string, RowNumber=string/key}", columns("IncludeRowNumber=true;IncludeResourceURI=true",
				"tablename", "t", "TypeDetectionScheme", "ColumnCount", "ColumnCount", "1").toString());
	}

	@Test
	void scanDepthCultureFormatsAndIgnoredTypes() throws Exception {
		csv("d.csv", "n,d,flag\n\"1,5\",31/12/2020,true\nx,01/01/2021,false\n");
		// RowScanDepth=1 reads only the first data row. Under de-DE "1,5" is a decimal, and the
		// preferred dd/MM/yyyy format matches 31/12/2020. ignoreTypes=bool leaves flag as string.
		assertEquals("{n=decimal, d=date, flag=string}", columns("RowScanDepth=1", "tablename", "d", "culture", "de-DE",
				"PreferredDateFormats", "dd/MM/yyyy; yyyyMMdd", "ignoreTypes", "bool").toString());
		// en-US reads "1,5" as the number 15; without the preferred format the dates are text
		assertEquals("{n=int, d=string, flag=bool}", columns("RowScanDepth=1", "tablename", "d").toString());
		// every row scanned: "x" makes n a string
		assertEquals("string", columns("", "tablename", "d").get("n"));
	}

	@Test
	void predefinedColumnsAndMissingTable() throws Exception {
		csv("p.csv", "a,b\n1,2\n");
		// Only the [p.csv] section applies. Its quoted name may hold a space, and its names
		// replace the file's own header names a and b, with Text mapping to string and Integer to
		// int.
		csv("schema.ini", "[other.csv]\nCol1=z Text\n[p.csv]\nColNameHeader=True\nCol1=\"Full Name\" Text Width 20\nCol2=Qty Integer\n");
		assertEquals("{Full Name=string, Qty=int}", columns("", "tablename", "p").toString());
		// A schema.ini in the folder does not make unknown table names resolvable.
		RSBException e = assertThrows(RSBException.class, () -> columns("", "tablename", "nope"));
		assertEquals("A table could not be found that matches nope.", e.getMessage());
	}
}
