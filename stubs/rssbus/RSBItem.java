// Stand-in for the data-access engine's item (package rssbus): ordered, multi-valued attributes,
// names matched case-insensitively.
package rssbus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RSBItem {
  private final List<String> names = new ArrayList<>();
  private final List<List<String>> values = new ArrayList<>();

  private int indexOf(String name) {
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(name)) return i;
    }
    return -1;
  }

  private List<String> slot(String name) {
    int i = indexOf(name);
    if (i >= 0) return values.get(i);
    names.add(name);
    List<String> list = new ArrayList<>();
    values.add(list);
    return list;
  }

  public String getAttr(String name) throws RSBException {
    return getAttr(name, 0);
  }

  public String getAttr(String name, int index) {
    int i = indexOf(name);
    if (i < 0 || index < 0 || index >= values.get(i).size()) return null;
    return values.get(i).get(index);
  }

  public void setAttr(String name, String value) {
    if (name.endsWith("#")) {
      slot(name.substring(0, name.length() - 1)).add(value);
      return;
    }
    List<String> list = slot(name);
    list.clear();
    list.add(value);
  }

  public void setAttr(String name, String value, int index) {
    List<String> list = slot(name);
    while (list.size() <= index) list.add(null);
    list.set(index, value);
  }

  public void clearAttrs(String pattern) {
    if ("*".equals(pattern)) {
      names.clear();
      values.clear();
      return;
    }
    int i = indexOf(pattern);
    if (i >= 0) {
      names.remove(i);
      values.remove(i);
    }
  }

  public String[] listAttrs() {
    return names.toArray(new String[0]);
  }

  public List<String> getValues() {
    Vector<String> result = new Vector<>();
    for (List<String> list : values) result.add(list.isEmpty() ? null : list.get(0));
    return result;
  }

  public Map<String, Integer> getKeyIndex() {
    Hashtable<String, Integer> index = new Hashtable<>();
    for (int i = 0; i < names.size(); i++) index.put(names.get(i), i);
    return index;
  }

  public RSBItem copy() {
    RSBItem item = new RSBItem();
    for (int i = 0; i < names.size(); i++) {
      item.names.add(names.get(i));
      item.values.add(new ArrayList<>(values.get(i)));
    }
    return item;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < names.size(); i++) {
      if (i > 0) sb.append(", ");
      sb.append(names.get(i)).append('=').append(values.get(i).size() == 1 ? values.get(i).get(0) : values.get(i));
    }
    return sb.toString();
  }
}
