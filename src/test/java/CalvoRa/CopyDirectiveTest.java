/*
 * Tests CopyDirective, the operation behind rsb:set nodes, by building ScriptNode trees by hand
 * and executing them against a ScriptContext that writes to an in-memory stream. It also covers
 * UnsupportedItem, whose accessors refuse or ignore access unless a subclass overrides them.
 * AttributeFormatter's check that exactly one input value reaches formatValue is tested as well.
 * JUnit makes a new instance per test, so ctxt and out start empty each time.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class CopyDirectiveTest {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final ScriptContext ctxt = new ScriptContext(out);

    /** Runs <rsb:set k="v" ...> with the given children, as the script engine would. */
    ScriptNode set(String[] attrs, ScriptNode... children) throws RSBException {
        // attrs are name/value pairs; integer division drops an unpaired trailing entry.
        NodeAttribute[] list = new NodeAttribute[attrs.length / 2];
        for (int i = 0; i < list.length; i++) {
            list[i] = new NodeAttribute(attrs[2 * i], attrs[2 * i + 1]);
        }
        ScriptNode node = new ScriptNode("rsb:set", 7, list, children);
        // The directive is bound after the node exists because its constructor takes the node.
        node.operation = new CopyDirective(node);
        return node;
    }

    void run(String... attrs) throws RSBException {
        ((ScriptOperation) set(attrs).operation).execute(ctxt);
    }

    @Test
    void setDirective() throws RSBException {
        ctxt.getCurrentItem().setAttr("x", "42");
        ctxt.getItem("in").setAttr("name", "Ann");
        // Brackets substitute attributes: [x] comes from the current item and [in.name] from item
        // "in". A missing attribute [in.none] and an unknown item [no.x] both expand to nothing,
        // giving "v42-Ann".
        run("attr", "a", "value", "v[x]-[in.name][in.none][no.x]");
        assertEquals("v42-Ann", ctxt.getCurrentItem().getAttr("a", false));
        // A dotted attr name targets the item before the dot, here creating "row".
        run("attr", "row.id", "value", "[x]");
        assertEquals("42", ctxt.findItem("row").getAttr("id", false));
        run("item", "out", "attr", "b", "value", "lit.x");
        // copyfrom copies in's attributes into out, and ns "p=urn:x" binds prefix p on that item.
        run("item", "out", "copyfrom", "in", "ns", "p=urn:x");
        Item dest = ctxt.findItem("out");
        assertEquals("lit.x", dest.getAttr("b", false));
        assertEquals("Ann", dest.getAttr("name", false));
        assertEquals("urn:x", dest.getNamespace("p"));
        ScriptNode inner = set(new String[]{"attr", "in.name", "value", "Bo"});
        ((ScriptOperation) set(new String[]{"attr", "c"}, new ScriptNode("Hi "), inner, new ScriptNode("there")).operation).execute(ctxt);
        assertEquals("Hi there", ctxt.getCurrentItem().getAttr("c", false));
        assertEquals("Bo", ctxt.findItem("in").getAttr("name", false));
        assertEquals(0, out.size());
        // built without a node
        new CopyDirective("set", "out", "d", "[x]", null, null).execute(ctxt);
        assertEquals("42", dest.getAttr("d", false));
    }

    @Test
    void setErrors() throws RSBException {
        // Naming neither attr nor item fails with code rsb:set and the node's line.
        ScriptException err = assertThrows(ScriptException.class, () -> run("value", "x"));
        assertEquals("rsb:set", err.getCode());
        assertEquals("The 'attr' or the 'item' parameter  must be specified. (line 7)", err.getMessage());
        // Giving an attribute and a copy source together is refused at construction time.
        err = assertThrows(ScriptException.class, () -> new CopyDirective("set", "o", "a", null, null, "in"));
        assertEquals("You cannot copy an item into an attribute.", err.getMessage());
        assertThrows(ScriptException.class, () -> run("attr", "a", "bogus", "1"));
        // A node that is not rsb:set cannot back this directive.
        assertThrows(ScriptException.class, () -> new CopyDirective(new ScriptNode("rsb:get", 1, new NodeAttribute[0])));
        // With item given, a dotted attr naming another item fails, as do a copy from a missing
        // item and an ns value without "=".
        assertThrows(ScriptException.class, () -> run("item", "o", "attr", "r.a", "value", "1"));
        assertThrows(ScriptException.class, () -> run("item", "o", "copyfrom", "missing"));
        assertThrows(RSBException.class, () -> run("item", "o", "ns", "nouri"));
        // Three of the run failures above are also recorded on the context.
        assertEquals(3, ctxt.getErrors().size());
    }

    /**
     * Overriding only getAttr is enough for getAttrAt and countAttr to report one value.
     */
    static class ReadOnly extends UnsupportedItem {
        @Override
        public String getAttr(String attrName, boolean includeSubTree) { return "v"; }
    }

    @Test
    void unsupportedItem() throws RSBException {
        UnsupportedItem item = new UnsupportedItem();
        assertEquals("rsb:item", assertThrows(RSBException.class, () -> item.getAttr("a", false)).getCode());
        assertThrows(RSBException.class, () -> item.setAttr("a", "1"));
        assertThrows(RSBException.class, () -> item.appendAttr("a", "1"));
        assertThrows(RSBException.class, () -> item.clearAttr("a"));
        assertThrows(RSBException.class, () -> item.countAttr("a", false));
        // Unlike the throwing accessors, trySetAttr returns false, the quiet setters do nothing,
        // and the getters give null or empty results.
        assertFalse(item.trySetAttr("a", "1"));
        item.setAttrQuietly("a", "1");
        item.setAttrValues("a", new Vector<>(java.util.List.of("1")));
        assertNull(item.getAttrValues("a", false));
        assertTrue(item.getAttrList("a", true).isEmpty() && item.getAttrMap().isEmpty());
        ReadOnly ro = new ReadOnly();
        // Index 1 is the single value; index 2 fails, and the message names the item _dyntemp.
        assertEquals("v", ro.getAttrAt("a", false, 1));
        assertEquals(1, ro.countAttr("a", false));
        assertEquals("Invalid index, there is only a single value for the attribute a in item _dyntemp",
                assertThrows(RSBException.class, () -> ro.getAttrAt("a", false, 2)).getMessage());
    }

    static class Upper extends AttributeFormatter {
        @Override
        public String formatValue(String value, String[] parameters) { return value.toUpperCase() + parameters[0]; }
    }

    @Test
    void attributeFormatter() throws RSBException {
        Upper f = new Upper();
        // format passes the single value and the parameters on to formatValue: "ab" and "!" give
        // "AB!".
        assertEquals("AB!", f.format(new String[]{"ab"}, new String[]{"!"}));
        // With no value the error code is the formatter's simple class name.
        RSBException err = assertThrows(RSBException.class, () -> f.format(new String[0], null));
        assertEquals("Upper", err.getCode());
        assertEquals("Attribute value is required.", err.getMessage());
        assertEquals("This formatter accepts only single valued attributes.",
                assertThrows(RSBException.class, () -> f.format(new String[]{"a", "b"}, null)).getMessage());
    }
}
