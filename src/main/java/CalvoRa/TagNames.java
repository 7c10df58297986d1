package CalvoRa;

/**
 * The element names one directive accepts.
 */
public class TagNames
{
    private final String[] names;

    public TagNames(String... names)
    {
        this.names = names;
    }

    /**
     * Gives the accepted name the node has, or throws when it has none of them.
     */
    public String matchName(ScriptNode node) throws ScriptException
    {
        for (String name : names) {
            if (name.equals(node.name)) { return name; }
        }
        throw new ScriptException(names[0], "Unexpected element <" + node.name + ">.", node);
    }
}
