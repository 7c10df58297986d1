package CalvoRa;

import rssbus.RSBException;

/**
 * An error of a script directive: the code is the directive's name, and the message ends with the
 * node's line when there is a node.
 */
public class ScriptException extends RSBException
{
    public ScriptException(String name, String message, ScriptNode node)
    {
        super(name, node == null ? message : message + " (line " + node.lineNumber + ")");
    }
}
