/*
 * Parses a "prefix=uri" declaration into a trimmed prefix and URI, and rejects input with no '=',
 * an empty prefix, or nothing after the '='.
 */
package CalvoRa;

import rssbus.RSBException;

/**
 * A namespace declaration "prefix=uri".
 */
public class Namespace
{
    public final String prefix;
    public final String uri;

    public Namespace(String decl) throws RSBException
    {
        int eq = decl.indexOf('=');
        String name = eq > 0 ? decl.substring(0, eq).trim() : "";
        if (name.isEmpty() || eq == decl.length() - 1) {
            throw new RSBException("Namespace", "Invalid namespace: " + decl);
        }
        prefix = name;
        uri = decl.substring(eq + 1).trim();
    }
}
