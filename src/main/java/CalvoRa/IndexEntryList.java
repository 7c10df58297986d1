/*
 * IndexEntry rows; toArray() returns IndexEntry[] rather than Object[].
 */
package CalvoRa;

import java.util.ArrayList;

public class IndexEntryList extends ArrayList<IndexEntry> {
  @Override
  public IndexEntry[] toArray() {
    return toArray(new IndexEntry[0]);
  }
}
