/*
 * Stores attributes in an insertion-ordered map keyed by lower-cased name, so lookups ignore case
 * while each entry keeps the name as first given. Readers go through matches, which takes the
 * exact key and, when the subtree is wanted, every key beginning with "name:", then concatenate
 * the values in map order. Writers create the entry on demand through attr with create set.
 * Namespaces live in a separate map whose prefixes match exactly, not ignoring case.
 */
package CalvoRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rssbus.RSBException;

/**
 * A script item: ordered attributes, each with one or more values and an optional type, and the
 * item's namespace declarations. Names match ignoring case. An attribute "a:b" belongs to the
 * subtree of "a".
 */
public class Item
{
    /**
     * One attribute; name keeps the casing of its first creation, and later writes under another
     * casing reuse this entry and name.
     */
    private static class Attr
    {
        String name;
        String type;
        Vector<String> values = new Vector<>();
    }

    /**
     * Insertion order fixes the order in which values and names come back from every reader.
     */
    private final Map<String, Attr> attrs = new LinkedHashMap<>();
    private final Map<String, String> namespaces = new LinkedHashMap<>();

    /**
     * Returns null when the attribute is absent and create is false.
     */
    private Attr attr(String attrName, boolean create)
    {
        String key = attrName.toLowerCase();
        Attr a = attrs.get(key);
        if (a == null && create) {
            a = new Attr();
            a.name = attrName;
            attrs.put(key, a);
        }
        return a;
    }

    private List<Attr> matches(String attrName, boolean includeSubTree)
    {
        List<Attr> found = new ArrayList<>();
        String key = attrName.toLowerCase();
        for (Map.Entry<String, Attr> e : attrs.entrySet()) {
            // The ':' suffix stops key "a" from matching "ab" while still matching "a:b" and
            // "a:b:c".
            if (e.getKey().equals(key) || (includeSubTree && e.getKey().startsWith(key + ":"))) {
                found.add(e.getValue());
            }
        }
        return found;
    }

    private List<String> values(String attrName, boolean includeSubTree)
    {
        List<String> all = new ArrayList<>();
        for (Attr a : matches(attrName, includeSubTree)) { all.addAll(a.values); }
        return all;
    }

    /** Value number index, counting from 1. */
    public String getAttrAt(String attrName, boolean includeSubTree, int index) throws RSBException
    {
        // With a = [x] and a:b = [y, z], subtree index 3 gives z; index 0 or 4 throws.
        List<String> all = values(attrName, includeSubTree);
        if (index < 1 || index > all.size()) {
            throw new RSBException("rsb:item", "Invalid index " + index + " for the attribute " + attrName + ".");
        }
        return all.get(index - 1);
    }

    public int countAttr(String attrName, boolean includeSubTree) throws RSBException
    {
        return values(attrName, includeSubTree).size();
    }

    public String getAttr(String attrName, boolean includeSubTree) throws RSBException
    {
        List<String> all = values(attrName, includeSubTree);
        // Null both for a missing attribute and for one that has no values.
        return all.isEmpty() ? null : all.get(0);
    }

    /** All values, without repeats unless allowDuplicates; null when there is none. */
    public Vector getAttrValues(String attrName, boolean allowDuplicates)
    {
        Vector<String> vec = new Vector<>();
        // Subtree values are not included; values [p, q, p] give [p, q] without duplicates.
        for (String v : values(attrName, false)) {
            if (allowDuplicates || !vec.contains(v)) { vec.add(v); }
        }
        // Null rather than an empty vector when nothing matched.
        return vec.isEmpty() ? null : vec;
    }

    public void setAttrValues(String attrName, Vector values)
    {
        // The list is copied, so later changes to the caller's vector do not reach the item; the
        // type is kept.
        attr(attrName, true).values = new Vector<String>(values);
    }

    public void setAttrQuietly(String attrName, String value)
    {
        try {
            setAttr(attrName, value);
        }
        catch (RSBException err) { }
    }

    /** The names of the attribute and, with includeSubtree, of those under it. */
    public Vector getAttrList(String attrName, boolean includeSubtree)
    {
        Vector<String> names = new Vector<>();
        for (Attr a : matches(attrName, includeSubtree)) { names.add(a.name); }
        return names;
    }

    public void addNamespace(String prefix, String uri) { namespaces.put(prefix, uri); }

    public String getNamespace(String prefix) { return namespaces.get(prefix); }

    public void setAttrType(String attrName, String type) { attr(attrName, true).type = type; }

    public String getAttrType(String attrName)
    {
        Attr a = attr(attrName, false);
        return a == null ? null : a.type;
    }

    public boolean trySetAttr(String attrName, String value)
    {
        try {
            setAttr(attrName, value);
            return true;
        }
        catch (RSBException err) {
            return false;
        }
    }

    public void setAttr(String attrName, String value) throws RSBException
    {
        Attr a = attr(attrName, true);
        // Clearing first leaves exactly one value; an existing type stays.
        a.values.clear();
        a.values.add(value);
    }

    public void appendAttr(String attrName, String value) throws RSBException
    {
        attr(attrName, true).values.add(value);
    }

    public void clearAttr(String attrName) throws RSBException
    {
        // Removes only this exact attribute, with its type, and not its subtree entries.
        attrs.remove(attrName.toLowerCase());
    }

    /** Each attribute's name and first value. */
    public HashMap getAttrMap()
    {
        HashMap<String, String> map = new HashMap<>();
        // Keys are the stored names; several values collapse to the first, and no values map to
        // null.
        for (Attr a : attrs.values()) { map.put(a.name, a.values.isEmpty() ? null : a.values.get(0)); }
        return map;
    }

    /**
     * Copies the source's attributes (values and types) and namespaces into this item. A name this
     * item already has is replaced only when overwrite is true.
     */
    public void copyFrom(Item source, boolean overwrite)
    {
        for (Map.Entry<String, Attr> e : source.attrs.entrySet()) {
            // Keys compare lower-cased, so "A" in the source and "a" here are the same attribute.
            if (overwrite || !attrs.containsKey(e.getKey())) {
                // A fresh entry, so the two items never share a value vector.
                Attr a = new Attr();
                a.name = e.getValue().name;
                a.type = e.getValue().type;
                a.values.addAll(e.getValue().values);
                attrs.put(e.getKey(), a);
            }
        }
        for (Map.Entry<String, String> e : source.namespaces.entrySet()) {
            // Prefixes compare exactly, unlike attribute names.
            if (overwrite || !namespaces.containsKey(e.getKey())) { namespaces.put(e.getKey(), e.getValue()); }
        }
    }
}
