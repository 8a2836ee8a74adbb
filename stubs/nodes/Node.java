// Stand-in for ICU's CharsTrie.Entry.
package nodes;

public class Node {
  public Object key;
  public int value;

  public Node(int kind) {
  }
}
