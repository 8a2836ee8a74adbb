// Stand-in for an ICU internal character table.
package unicode;

public final class CharTable {
  public static final char[] chars = new char[0];

  private CharTable() {
  }
}
