package CalvoRa;

import rssbus.RSBException;

/**
 * The runnable form of one script element.
 */
public interface ScriptOperation
{
    void execute(ScriptContext ctxt) throws RSBException;
}
