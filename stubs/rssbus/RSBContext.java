// Stand-in for the data-access engine's execution context (package rssbus): named objects, one input item,
// one reused output item, and the results that pushItem adds to.
package rssbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RSBContext {
  private final Map<String, Object> objects;
  private final RSBItem input;
  private final RSBItem output;
  private final List<RSBItem> results;
  private final RSBCallback callback;

  public RSBContext() {
    this(new HashMap<>(), new RSBItem(), new RSBItem(), new ArrayList<>(), null);
  }

  private RSBContext(Map<String, Object> objects, RSBItem input, RSBItem output, List<RSBItem> results, RSBCallback callback) {
    this.objects = objects;
    this.input = input;
    this.output = output;
    this.results = results;
    this.callback = callback;
  }

  public Object getObject(String name) {
    for (Map.Entry<String, Object> e : objects.entrySet()) {
      if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    }
    return null;
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }

  public RSBItem getInputItem() {
    return input;
  }

  public RSBItem getOutputItem() {
    return output;
  }

  public RSBItem createItem() {
    return new RSBItem();
  }

  public String getInput(String name) {
    return input.getAttr(name, 0);
  }

  public Object getInput(String name, int index) {
    return input.getAttr(name, index);
  }

  public int getInputCount(String name) {
    int n = 0;
    while (input.getAttr(name, n) != null) n++;
    return n;
  }

  public void setOutput(String name, String value) throws RSBException {
    output.setAttr(name, value);
  }

  public void pushItem() throws RSBException {
    if (callback != null) {
      callback.fireItem(output);
    } else {
      results.add(output.copy());
    }
    output.clearAttrs("*");
  }

  /** What this context's operations pushed, in order. */
  public List<RSBItem> getResults() {
    return results;
  }

  public void call(RSBOperation op, RSBItem in) throws RSBException {
    call(op, in, null);
  }

  public void call(RSBOperation op, RSBItem in, RSBCallback cb) throws RSBException {
    op.exec(new RSBContext(objects, in, output, results, cb));
  }

  public RSBItem[] getFeed(RSBOperation op, RSBItem in) throws RSBException {
    return getFeed(op, in, null);
  }

  public RSBItem[] getFeed(RSBOperation op, RSBItem in, RSBCallback cb) throws RSBException {
    List<RSBItem> feed = new ArrayList<>();
    op.exec(new RSBContext(objects, in, new RSBItem(), feed, null));
    if (cb != null) {
      for (RSBItem item : feed) cb.fireItem(item);
    }
    return feed.toArray(new RSBItem[0]);
  }
}
