package CalvoRa;

import java.util.Arrays;
import java.util.Vector;

/**
 * One element of a script, built by the caller: its name, line, attributes and children, and the
 * operation that runs it (null for an element that does nothing at run time).
 */
public class ScriptNode
{
    String name;
    int lineNumber;
    Vector<NodeAttribute> attributes = new Vector<>();
    Object operation;
    private final Vector<ScriptNode> children = new Vector<>();

    public ScriptNode(String name, int lineNumber, NodeAttribute[] attributes, ScriptNode... children)
    {
        this.name = name;
        this.lineNumber = lineNumber;
        this.attributes.addAll(Arrays.asList(attributes));
        this.children.addAll(Arrays.asList(children));
    }

    /**
     * A text child: running it writes the text to the context's output.
     */
    public ScriptNode(String text)
    {
        operation = (ScriptOperation) ctxt -> {
            try {
                ctxt.getOutput().write(ByteUtils.toBytes(text));
            }
            catch (java.io.IOException err) {
                throw new ScriptException("text", err.getMessage(), this);
            }
        };
    }

    public Vector<ScriptNode> getChildren() { return children; }
}
