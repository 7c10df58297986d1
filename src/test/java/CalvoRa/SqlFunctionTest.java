/*
 * Tests three SQL functions (NEGATE, starts-with, TOMORROW), ImplicitJoinRewriter and
 * AddConstraintStatement. SCHEMA is a fixed column lookup for tables a, b and c; it throws for any
 * other table. It is shared by the table references that select() builds and by the rewriter.
 * rewrite() changes the query in place and returns its text, and the rewriter adds problems to the
 * errors list instead of throwing.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class SqlFunctionTest {
    @Test
    void functionsEvaluate() throws Exception {
        NegateFunction negate = new NegateFunction();
        // NEGATE keeps the argument's type: an Integer stays an Integer, a BigDecimal keeps its
        // scale, and null is returned as null.
        assertEquals(-5, negate.evaluate(null, new Object[]{5}));
        assertEquals(new BigDecimal("-1.50"), negate.evaluate(null, new Object[]{new BigDecimal("1.50")}));
        assertNull(negate.evaluate(null, new Object[]{null}));
        StartsWithFunction startsWith = new StartsWithFunction();
        // The result is 1 or 0. Matching ignores case, numbers are compared as text (12345 starts
        // with 12), and a null subject gives 0.
        assertEquals(1, startsWith.evaluate(null, new Object[]{"Hello", "hE"}));
        assertEquals(0, startsWith.evaluate(null, new Object[]{"Hello", "lo"}));
        assertEquals(1, startsWith.evaluate(null, new Object[]{12345, 12}));
        assertEquals(0, startsWith.evaluate(null, new Object[]{null, "a"}));
        TomorrowFunction tomorrow = new TomorrowFunction(new FunctionContext());
        LocalDate today = LocalDate.now();
        assertEquals("TOMORROW", tomorrow.getName());
        assertEquals(ValueType.DATETIME, tomorrow.getStartValue().getType());
        // The range starts at midnight tomorrow and ends at midnight the day after, written as ISO
        // date-time text.
        assertEquals(today.plusDays(1) + "T00:00:00", tomorrow.getStartValue().getValue());
        assertEquals(today.plusDays(2) + "T00:00:00", tomorrow.getEndValue().getValue());
    }

    @Test
    void badArgumentCount() {
        RSBException err = assertThrows(RSBException.class, () -> new NegateFunction().evaluate(null, new Object[]{1, 2}));
        assertEquals("Invalid number of arguments for function NEGATE.", err.getMessage());
        assertThrows(RSBException.class, () -> new StartsWithFunction().evaluate(null, new Object[]{"a"}));
        // A null argument array is rejected in the same way as a wrong count.
        assertThrows(RSBException.class, () -> new StartsWithFunction().evaluate(null, null));
    }

    static final SchemaReader SCHEMA = table -> {
        // Tables a and b share only id, spelled "id" and "ID"; table c shares no column with
        // either of them.
        List<String> columns = Map.of("a", List.of("id", "name"), "b", List.of("ID", "price"), "c", List.of("note")).get(table.toString());
        if (columns == null) {
            throw new RSBException("Schema", "Unknown table " + table);
        }
        return columns;
    };

    static SelectQuery select(String... tables) {
        TableReference[] refs = new TableReference[tables.length];
        for (int i = 0; i < tables.length; i++) {
            refs[i] = new TableReference(new TableIdentifier(tables[i]), SCHEMA);
        }
        return new SelectQuery(null, refs);
    }

    static String rewrite(JoinOptions option, SelectQuery query, List<Exception> errors) {
        new ImplicitJoinRewriter(option, SCHEMA, errors).handle(query);
        return query.toString();
    }

    @Test
    void implicitJoinRewrite() {
        List<Exception> errors = new ArrayList<>();
        assertEquals("SELECT * FROM a CROSS JOIN b", rewrite(JoinOptions.ImplicitCrossJoin, select("a", "b"), errors));
        assertEquals("SELECT * FROM a NATURAL JOIN b NATURAL JOIN c", rewrite(JoinOptions.ImplicitNaturalJoin, select("a", "b", "c"), errors));
        assertEquals("SELECT * FROM a, b", rewrite(JoinOptions.ImplicitCommaJoin, select("a", "b"), errors));
        // The inner join matches the shared column without regard to case, and each side keeps its
        // own table's spelling.
        assertEquals("SELECT * FROM a INNER JOIN b ON a.id = b.ID", rewrite(JoinOptions.ImplicitInnerJoin, select("a", "b"), errors));
        // A null option leaves the comma list unchanged.
        assertEquals("SELECT * FROM a, b", rewrite(null, select("a", "b"), errors));
        // A single table has nothing to join, so the query is not changed.
        assertEquals("SELECT * FROM a", rewrite(JoinOptions.ImplicitCrossJoin, select("a"), errors));
        assertTrue(errors.isEmpty());
        SelectQuery done = select("a", "b");
        rewrite(JoinOptions.ImplicitCrossJoin, done, errors);
        // A query that has already been rewritten is left as it is by a later pass, even with a
        // different option.
        assertEquals("SELECT * FROM a CROSS JOIN b", rewrite(JoinOptions.ImplicitInnerJoin, done, errors));
    }

    @Test
    void innerJoinProblemsAreCollected() {
        List<Exception> errors = new ArrayList<>();
        // With no shared column, the join is written without ON, and the problem is recorded in
        // errors.
        assertEquals("SELECT * FROM a INNER JOIN c", rewrite(JoinOptions.ImplicitInnerJoin, select("a", "c"), errors));
        // The exception that SCHEMA throws for unknown table x is collected, not propagated.
        rewrite(JoinOptions.ImplicitInnerJoin, select("a", "x"), errors);
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).getMessage().contains("no column in common"));
        assertEquals("Unknown table x", errors.get(1).getMessage());
    }

    @Test
    void alterTableAddConstraint() throws Exception {
        ConstraintDefinition pk = new ConstraintDefinition("pk_a", "PRIMARY KEY", "id");
        AddConstraintStatement add = new AddConstraintStatement(new TableIdentifier("a"), pk);
        assertEquals(AlterActionType.ADD_CONSTRAINT, add.getActionType());
        assertEquals("a", add.getTable().toString());
        assertEquals("CONSTRAINT pk_a PRIMARY KEY (id)", add.getConstraint().toString());
        // The constructor that takes only a constraint leaves the table null.
        assertNull(new AddConstraintStatement(pk).getTable());
    }
}
