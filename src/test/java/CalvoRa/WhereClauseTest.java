/*
 * Builds WHERE-clause expression trees by hand and checks how ConnectionHelper searches them for
 * column values, resolves the two sides of a comparison against column metadata, and binds named
 * parameters to a ParamList. The shared tree mixes IN, AND, OR, equality and a greater-than, and
 * its parameters are bound up front through param.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;
import rssbus.RSBItem;

class WhereClauseTest {

	/**
	 * Binds the parameter at once, so the searches below can read its value. A null type is passed
	 * by several tests and then comes back as NUMBER or as text.
	 */
	static ParamRef param(String name, Object value, DataType type) {
		ParamRef p = new ParamRef(name);
		p.bind(new Value(value, type, null));
		return p;
	}

	/**
	 * Goes through ColumnMetadata.fromRow with a row holding only a column name, a table name and
	 * the type name "string".
	 */
	static ColumnMetadata column(String table, String name) throws RSBException {
		RSBItem row = new RSBItem();
		row.setAttr("ColumnName", name);
		row.setAttr("TableName", table);
		row.setAttr("DataTypeName", "string");
		return ColumnMetadata.fromRow(row);
	}

	// WHERE (Id IN (@a, @b, @c) AND Name = @n) OR Price > @p
	final ExprList inList = new ExprList(param("@a", "x", DataType.STRING), param("@b", "O'Brien", DataType.STRING),
			param("@c", "z", DataType.STRING));
	/**
	 * These are instance fields, so JUnit's default per-method lifecycle rebuilds the tree for
	 * each test.
	 */
	final BinaryExpr and = new BinaryExpr(new Comparison(new ColumnRef("Id"), Operator.IN, inList), LogicalOperator.And,
			new Comparison(new ColumnRef("Name"), Operator.EQUAL, param("@n", "Bob", DataType.STRING)));
	final BinaryExpr where = new BinaryExpr(and, LogicalOperator.Or,
			new Comparison(new ColumnRef("Price"), Operator.BIGGER, param("@p", 5, DataType.NUMBER)));

	@Test
	void analysesWhereClause() throws Exception {
		// Column names match regardless of case: "id" finds all three IN items.
		assertEquals(3, ConnectionHelper.collectComparisonValues(where, "id").length);
		assertEquals("Bob", ConnectionHelper.findComparisonValue(where, "NAME", false).getValue().asString(null));
		// The same Name = @n comparison is not found when the flag is true, while the LIKE one
		// below is found with true. The flag therefore changes which operators match.
		assertNull(ConnectionHelper.findComparisonValue(where, "Name", true));
		Comparison like = new Comparison(new ColumnRef("Name"), Operator.LIKE, param("@l", "B%", DataType.STRING));
		assertEquals("B%", ConnectionHelper.findComparisonValue(like, "name", true).getValue().asString(null));

		// Only AND branches are searched, and value = column counts too.
		assertNull(ConnectionHelper.findEqualityValue(where, "Name"));
		// The bare AND node gives Bob, and the result is the value's text.
		assertEquals("Bob", ConnectionHelper.findEqualityValue(and, "name"));
		// The number 7, bound without a type, comes back as "7", and a column on the right side is
		// still matched.
		assertEquals("7", ConnectionHelper.findEqualityValue(
				new Comparison(param("@q", 7, null), Operator.EQUAL, new ColumnRef("Qty")), "qty"));

		List<String> values = new ArrayList<>();
		ConnectionHelper.collectInValues(where, values, "ID");
		// Quotes inside values are doubled as in SQL literals, but items in this plain list get no
		// surrounding quotes.
		assertEquals(Arrays.asList("x", "O''Brien", "z"), values);
		values.clear();
		ConnectionHelper.collectInValuesBatched(where, values, "id", 2);
		// With batch size 2, three values become two strings of at most two quoted, comma-joined
		// items each.
		assertEquals(Arrays.asList("'x','O''Brien'", "'z'"), values);

		assertEquals("NOT_IN", ConnectionHelper.operatorName(Operator.NOT_IN));
	}

	@Test
	void resolvesOperands() throws Exception {
		// Id exists in both Orders and Items, which the ambiguity check at the end of this test
		// relies on.
		ColumnSet columns = new ColumnSet(new ColumnMetadata[] { column("Orders", "Id"), column("Orders", "Name"),
				column("Items", "Id") });
		ExprInfo lhs = new ExprInfo(), rhs = new ExprInfo();
		Comparison c = new Comparison(new ColumnRef("name"), Operator.EQUAL, param("@n", "Bob", DataType.STRING));
		assertTrue(ConnectionHelper.resolveBinaryOperands(c, lhs, rhs, columns, c.getOperator(), null));
		assertEquals(ConnectionHelper.ValueKind.COLUMN, lhs.getKind());
		// lhs holds the metadata's spelling "Name", not the query's lower-case "name".
		assertEquals("Name", lhs.getValue());
		assertEquals(ConnectionHelper.ValueKind.STRING, rhs.getKind());
		assertEquals("Bob", rhs.getValue());

		// The column on the right still goes to lhs, with the operator as seen from the column;
		// a NULL parameter clears the value.
		lhs = new ExprInfo();
		rhs = new ExprInfo();
		c = new Comparison(new ParamRef("@unbound"), Operator.BIGGER_EQUAL,
				new ColumnRef(new TableName("Items"), "Id"));
		assertTrue(ConnectionHelper.resolveBinaryOperands(c, lhs, rhs, columns, c.getOperator(), null));
		assertEquals("Items", lhs.getColumn().getTableName());
		// @unbound >= Items.Id is turned around to Items.Id <= @unbound, so lhs describes the
		// column side.
		assertEquals(Operator.SMALLER_EQUAL, lhs.getOperator());
		// @unbound was never bound and resolves to the NULL kind instead of failing.
		assertEquals(ConnectionHelper.ValueKind.NULL, rhs.getKind());
		assertNull(rhs.getValue());

		// An IN list; an item without a value is dropped.
		rhs = new ExprInfo();
		c = new Comparison(new ColumnRef("Name"), Operator.IN, new ExprList(param("@a", 1, null), new Placeholder()));
		// Only what rhs receives is checked, not the return value; the number 1 appears in text
		// form.
		ConnectionHelper.resolveBinaryOperands(c, new ExprInfo(), rhs, columns, Operator.IN, null);
		assertEquals(ConnectionHelper.ValueKind.LIST, rhs.getKind());
		assertEquals(Arrays.asList("1"), rhs.getList());

		// Two parameters: nothing is resolved.
		c = new Comparison(param("@a", 1, null), Operator.EQUAL, param("@b", 1, null));
		assertFalse(ConnectionHelper.resolveBinaryOperands(c, new ExprInfo(), new ExprInfo(), columns, Operator.EQUAL, null));

		// An unqualified Id is in two tables.
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper.resolveBinaryOperands(
				new Comparison(new ColumnRef("Id"), Operator.EQUAL, param("@i", 1, null)), new ExprInfo(),
				new ExprInfo(), columns, Operator.EQUAL, null));
		// An unqualified name found in two tables is reported as unrecognized, not as ambiguous.
		assertEquals("Unrecognized column [Id] in query for table [Orders].", e.getMessage());
	}

	@Test
	void bindsParameters() throws Exception {
		QueryNode query = new QueryNode();
		ParamRef id = new ParamRef("@id"), name = new ParamRef("@name"), count = new ParamRef("@count");
		ParamRef done = param("@done", "kept", DataType.STRING);
		query.getParameters().addAll(Arrays.asList(id, name, count, done));
		ParamList params = new ParamList();
		// The entry "ID" binds @id and "count" binds @count, so the '@' and letter case do not
		// block a match.
		params.add(new ParamInfo("ID", 5, DataType.NUMBER));
		params.add(new ParamInfo("@name", null, DataType.STRING));
		params.add(new ParamInfo("count", 3L, null));
		ConnectionHelper.bindStatementParameters(new ParsedStatement("SELECT * FROM t", query), params, new BindContext());
		assertEquals(DataType.NUMBER, id.getValue().getType());
		assertEquals("5", id.getValue().asString(null));
		// A null value gives type NULL even though STRING was declared.
		assertEquals(DataType.NULL, name.getValue().getType());
		// 3L with no declared type is bound as NUMBER.
		assertEquals(DataType.NUMBER, count.getValue().getType());
		// @done has no entry in params, yet binding did not fail and its earlier value stays. An
		// already bound parameter is left alone.
		assertEquals("kept", done.getValue().asString(null));

		// findParameterMatch drops '@' only from the reference name, findParameterByName from both.
		assertSame(params.get(0), ConnectionHelper.findParameterMatch(params, new ParamRef("@id")));
		assertNull(ConnectionHelper.findParameterMatch(params, new ParamRef("name")));
		assertSame(params.get(1), ConnectionHelper.findParameterByName(params, "name"));

		// All earlier parameters are bound now, so the failure below comes from @missing alone.
		query.getParameters().add(new ParamRef("@missing"));
		RSBException e = assertThrows(RSBException.class, () -> ConnectionHelper
				.bindStatementParameters(new ParsedStatement("", query), params, null));
		assertEquals("Unable to bind the parameter: @missing.", e.getMessage());
	}
}
