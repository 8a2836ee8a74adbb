// Stand-in for ICU's CollationData tables (trie, contexts, CE arrays).
package dictionary;

public class Trie {
  public String text = "";
  public long[] values = new long[0];
  public byte[] bytes = new byte[0];

  public int locate(int index) {
    return index;
  }

  public int flagsAt(int index) {
    return 0;
  }
}
