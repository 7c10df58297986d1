/*
 * Builds a script directive from a set-style node and, when run, writes to an item: it sets one
 * attribute, adds a namespace, copies another item's attributes in, or does several of these. Both
 * constructors pass the item, attr, value, ns and copyfrom settings to configure, which compiles
 * them into expressions and rejects bad combinations. execute wraps copyItems in the context's
 * enter/leave bracket. copyItems picks the destination item, then applies the attribute, namespace
 * and copy steps in that order. The attribute value comes either from the value expression or from
 * output captured while the node's children run.
 */
package CalvoRa;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import rssbus.RSBException;

/**
 * Sets an attribute, a namespace or a copied item on an item.
 * The attribute value may come from executing the child elements.
 */
public class CopyDirective implements ScriptOperation
{
    /**
     * Tag names this directive answers to; matchName picks the one the node uses, and that name
     * appears in every error message.
     */
    static final TagNames setTags = new TagNames("set", "rsb:set", "api:set", "arc:set");

    protected ScriptNode node;
    /**
     * Kept as raw text and evaluated on each run in resolveValue; null means the value is taken
     * from the children's output.
     */
    protected String valueText;
    private String name = null;
    /**
     * Each stays null when its attribute is absent, and copyItems tests for null to decide which
     * steps run.
     */
    private Expression attrSource, copySource, itemSource, nsSource;

    public CopyDirective(ScriptNode node) throws ScriptException
    {
        ScriptNode currentNode = node;
        this.node = currentNode;

        name = setTags.matchName(currentNode);
        String itemName = null;
        String attrName = null;
        String value = null;
        String nsValue = null;
        String copyfrom = null;

        int attributes = 0;
        // Any key other than the five known ones aborts construction, so a misspelt attribute
        // fails when the script is parsed, not when it runs.
        Enumeration e = currentNode.attributes.elements();
        while (e.hasMoreElements())
        {
            NodeAttribute attrNode = (NodeAttribute)e.nextElement();
            String key = attrNode.getName();
            String nodeValue = attrNode.getValue();
            if (key.equals("item")) { itemName = nodeValue; }
            else if (key.equals("attr")) { attrName = nodeValue; }
            else if (key.equals("value")) { value = nodeValue; }
            else if (key.equals("ns")) { nsValue = nodeValue; }
            else if (key.equals("copyfrom")) { copyfrom = nodeValue; }
            else {
                throw new ScriptException(getName(), "Unknown attribute \"" + key + "\".", currentNode);
            }
            attributes++;
        }
        configure(itemName, attrName, value, nsValue, copyfrom);
    }

    /**
     * With no script node, node stays null: expressions and errors carry a null node, and
     * resolveValue returns "" when no value is given because there are no children to run.
     */
    public CopyDirective(String name, String itemName, String attrName, String value, String nsValue, String copyfrom) throws ScriptException
    {
        this.name = name;
        configure(itemName, attrName, value, nsValue, copyfrom);
    }

    /**
     * Precondition: attr or item must be given. item="x" alone is accepted (namespace or copy
     * only), while attr combined with copyfrom is rejected.
     */
    private void configure(String itemName, String attrName, String value, String nsValue, String copyfrom) throws ScriptException
    {
        if (itemName != null) { itemSource = new Expression(itemName, node); }
        if (attrName != null) { attrSource = new Expression(attrName, node); }
        if (value != null) { valueText = value; }
        if (nsValue != null) { nsSource = new Expression(nsValue, node); }
        if (copyfrom != null) { copySource = new Expression(copyfrom, node); }
        if ((attrSource == null) && (itemSource == null)) {
            throw new ScriptException(getName(), "The 'attr' or the 'item' parameter  must be specified.", node);
        }
        if ((copySource != null) && (attrSource != null)) {
            throw new ScriptException(getName(), "You cannot copy an item into an attribute.", node);
        }
    }

    @Override
    public void execute(ScriptContext ctxt) throws RSBException
    {
        // enter and leave always pair up through the finally block. Errors are reported to the
        // context and still rethrown to the caller. A directive built without a node sets no line.
        if (node != null) { ctxt.setLineNumber(node.lineNumber); }
        ctxt.enter(this);
        try {
            copyItems(this, ctxt);
        }
        catch (RSBException err) {
            ctxt.reportError(this, err);
            throw err;
        }
        finally {
            ctxt.leave(this);
        }
    }

    /**
     * The destination is the item named by the item expression, or the context's current item when
     * none is given; an attribute written through a dotted name goes to another item instead.
     */
    public static void copyItems(CopyDirective copyDir, ScriptContext ctxt) throws RSBException
    {
        String attrValue = null;
        String item = null;
        String attrName = null;

        Item dest = null;

        /* The item whose attribute needs to be changed */
        if (copyDir.itemSource != null) {
            item = copyDir.itemSource.evaluate(ctxt);
            dest = ctxt.getItem(item);
        }
        else {
            dest = ctxt.getCurrentItem();
        }
        /* The attribute of the item that needs to be changed */
        if (copyDir.attrSource != null){
            attrName = copyDir.attrSource.evaluate(ctxt);
        }
        if (attrName != null) {
            attrValue = copyDir.resolveValue(ctxt);
            // A dot splits item and attribute: "order.total" sets attribute "total" on item
            // "order" through getItem, not on dest. Only the first dot splits, so "a.b.c" sets
            // "b.c" on item "a".
            int dotIdx = attrName.indexOf('.');
            // The value is already resolved at this point, so children have run and produced their
            // effects even when this error is thrown.
            if ((copyDir.itemSource != null) && (dotIdx != -1)){
                throw new ScriptException(copyDir.getName(), "You can either specify an item name using the item parameter or as part of the attr not both." +
                 " Item parameter specified is " + copyDir.itemSource.evaluate(ctxt) + " and attr parameter specified is " + attrName + ".", copyDir.node);
            }
            else if (dotIdx != -1) {
                ctxt.getItem(attrName.substring(0,dotIdx)).setAttr(attrName.substring(dotIdx+1), attrValue);
            }
            else {
                dest.setAttr(attrName, attrValue);
            }
        }
        /* The namespace to be added to the item */
        if (copyDir.nsSource != null) {
            Namespace nsValue = null;
            // The ns text is parsed into a Namespace whose prefix and uri are added to the
            // destination.
            nsValue = new Namespace(copyDir.nsSource.evaluate(ctxt));
            if (nsValue == null) {
                throw new ScriptException(copyDir.getName(), "Invalid namespace: " + copyDir.nsSource.evaluate(ctxt), copyDir.node);
            }
            dest.addNamespace(nsValue.prefix, nsValue.uri);
        }
        if (copyDir.copySource != null)
        {
            String srcItemName = copyDir.copySource.evaluate(ctxt);
            // findItem yields null for an unknown name, which is turned into a script error before
            // anything is copied.
            Item sourceItem = ctxt.findItem(srcItemName);
            if (sourceItem == null) {
                throw new ScriptException(copyDir.getName(), "The item " + copyDir.copySource.evaluate(ctxt) + " does not exist.", copyDir.node);
            }
            dest.copyFrom(sourceItem, true);
        }
    }

    /**
     * An explicit value is evaluated as an expression. Otherwise each child that has an operation
     * runs with output redirected to a buffer, and the captured bytes become the value: children
     * writing "a" then "b" give "ab".
     */
    protected String resolveValue(ScriptContext ctxt) throws RSBException
    {
        String attrValue = "";
        if (valueText == null && node != null)
        {
            OutputStream orig = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                orig = ctxt.getOutput();
                // The finally block restores the original output even if a child throws, so later
                // output does not stay captured in the buffer.
                ctxt.setOutput(bos);

                ScriptNode currentNode = null;
                Enumeration children = node.getChildren().elements();
                while (children.hasMoreElements())
                {
                    currentNode = (ScriptNode)children.nextElement();
                    ScriptOperation child = (ScriptOperation)currentNode.operation;
                    if (child != null) {
                        child.execute(ctxt);
                    }
                }
                attrValue = TextUtil.fromBytes(bos.toByteArray());
            }
            finally {
                ctxt.setOutput(orig);
            }
        }
        else if (valueText != null) {
            // The expression is rebuilt and evaluated on every call, so it sees the context as it
            // is at that moment.
            attrValue =  new Expression(valueText, node).evaluate(ctxt);
        }
        return attrValue;
    }

    public String getName() {
        return name;
    }
}
