/*
 * Item that refuses direct attribute access: getAttr, setAttr, appendAttr and clearAttr throw
 * RSBException naming itemName. The other accessors are built on those methods or return empty
 * results. The quiet variants (setAttrQuietly, setAttrValues, trySetAttr, getAttrValues) swallow
 * the exception and do nothing, return false or return null. An override of getAttr or setAttr
 * changes every method built on it.
 */
package CalvoRa;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBException;

class UnsupportedItem extends Item
{
    /**
     * Name used in the error messages; public, so it can be replaced after construction.
     */
    public String itemName = "_dyntemp";

    @Override
    public String getAttrAt(String attrName, boolean includeSubTree, int index) throws RSBException
    {
        // Only index 1 is accepted, as the position of the single value; 0 or 2 throws.
        if (index == 1) { return getAttr(attrName, includeSubTree); }
        throw new RSBException("rsb:item", "Invalid index, there is only a single value for the attribute " + attrName + " in item " + itemName);
    }

    @Override
    public int countAttr(String attrName, boolean includeSubTree) throws RSBException
    {
        // Returns 0 or 1; because getAttr throws here, the exception propagates instead.
        if (getAttr(attrName, includeSubTree) == null) { return 0; }
        return 1;
    }

    @Override
    public String getAttr(String attrName, boolean includeSubTree) throws RSBException
    {
        throw new RSBException("rsb:item", "getAttr operation is not supported by " + itemName);
    }

    @Override
    public Vector getAttrValues(String attrName, boolean allowDuplicates)
    {
        Vector vec = new Vector();
        String value = null;
        try {
            value = getAttr(attrName, allowDuplicates);
        }
        catch (Exception err){ }
        if (value != null) {
            vec.add(value);
        }
        else {
            // Null rather than an empty vector when there is no value or getAttr failed.
            vec = null;
        }
        return vec;
    }

    @Override
    public void setAttrValues(String attrName, Vector values)
    {
        // Only the first element is written; the others are ignored, and a null or empty vector
        // does nothing.
        if ((values != null) && (values.size() > 0))
        {
            try {
                setAttr(attrName, (String)values.elementAt(0));
            }
            catch (Exception err){ }
        }
    }

    @Override
    public void setAttrQuietly(String attrName, String value)
    {
        try {
            setAttr(attrName, value);
        }
        catch (Exception err){ }
    }

    @Override
    public Vector getAttrList(String attrName, boolean includeSubtree)   { return new Vector(); }

    @Override
    public void addNamespace(String prefix, String uri) {}

    @Override
    public void setAttrType(String attrName, String type) {}

    /**
     * Returns false whenever setAttr throws, which is always unless setAttr is overridden.
     */
    @Override
    public boolean trySetAttr(String attrName, String value)
    {
        try {
            setAttr(attrName, value);
            return true;
        }
        catch (Exception err){ }

        return false;
    }

    @Override
    public void setAttr(String attrName, String attrValue) throws RSBException
    {
        throw new RSBException("rsb:item", "setAttr operation is not supported by " + itemName);
    }

    @Override
    public void appendAttr(String attrName, String attrValue) throws RSBException
    {
        throw new RSBException("rsb:item", "AppendAttr operation is not supported by " + itemName);
    }

    @Override
    public String getAttrType(String name) { return null; }

    @Override
    public void clearAttr(String attrName) throws RSBException
    {
        throw new RSBException("rsb:item", "ClearAttr operation is not supported by " + itemName);
    }

    @Override
    public HashMap getAttrMap() { return new HashMap(); }
}
