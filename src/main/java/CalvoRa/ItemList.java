package CalvoRa;

import java.util.ArrayList;

/** The parser's list container. */
public class ItemList<T> extends ArrayList<T> {
  public ItemList() {
  }

  public ItemList(int capacity) {
    super(capacity);
  }
}
