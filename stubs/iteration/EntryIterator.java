// Stand-in for ICU's CharsTrie.Iterator.
package iteration;

import java.util.ArrayList;

public class EntryIterator {
  public StringBuilder buffer;
  public nodes.Node entry;
  public ArrayList stack;
  public CharSequence text;
  public int start;
  public int position;

  /**
   * Always false here, so the iterator yields no entries, unlike ICU's, which walks every trie
   * entry.
   */
  public boolean hasNext() {
    return false;
  }

  public nodes.Node next() {
    throw new java.util.NoSuchElementException();
  }
}
