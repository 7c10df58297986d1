/*
 * KeyIndex rows; toArray() returns KeyIndex[] rather than Object[].
 */
package CalvoRa;

import java.util.ArrayList;

public class KeyIndexList extends ArrayList<KeyIndex> {
  @Override
  public KeyIndex[] toArray() {
    return toArray(new KeyIndex[0]);
  }
}
