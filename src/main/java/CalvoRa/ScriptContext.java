package CalvoRa;

import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rssbus.RSBException;

/**
 * The state of one script run: the named items, the current item, the output the operations
 * write to, the operations being run, the errors reported and the current line.
 */
public class ScriptContext
{
    private final Map<String, Item> items = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Item currentItem = new Item();
    private final Deque<ScriptOperation> running = new ArrayDeque<>();
    private final List<RSBException> errors = new ArrayList<>();
    private OutputStream output;
    private int lineNumber;

    public ScriptContext(OutputStream output)
    {
        this.output = output;
    }

    /** The named item, made empty on first use. */
    public Item getItem(String name)
    {
        return items.computeIfAbsent(name, k -> new Item());
    }

    /** The named item, or null when there is none. */
    public Item findItem(String name) { return items.get(name); }

    public Item getCurrentItem() { return currentItem; }

    public OutputStream getOutput() { return output; }

    public void setOutput(OutputStream output) { this.output = output; }

    public void setLineNumber(int lineNumber) { this.lineNumber = lineNumber; }

    public void enter(ScriptOperation op) { running.push(op); }

    public void leave(ScriptOperation op) { running.remove(op); }

    /**
     * Records an error once, however many nested operations report it on the way out.
     */
    public void reportError(ScriptOperation op, RSBException err)
    {
        if (!errors.contains(err)) { errors.add(err); }
    }

    public List<RSBException> getErrors() { return errors; }

    /**
     * Text outside brackets is literal; [attr] reads the current item and [item.attr] the named
     * item. A missing item or attribute gives "", and a '[' that is never closed stays literal.
     */
    public String resolve(String text) throws RSBException
    {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int open, close;
        while ((open = text.indexOf('[', pos)) >= 0 && (close = text.indexOf(']', open)) > 0) {
            sb.append(text, pos, open);
            String ref = text.substring(open + 1, close).trim();
            int dot = ref.indexOf('.');
            Item item = dot < 0 ? currentItem : findItem(ref.substring(0, dot));
            String value = item == null ? null : item.getAttr(ref.substring(dot + 1), false);
            sb.append(value == null ? "" : value);
            pos = close + 1;
        }
        return sb.append(text.substring(pos)).toString();
    }
}
