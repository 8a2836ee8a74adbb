// Stand-in for ICU's Collation CE32 helpers.
package dictionary;

public final class TrieFlags {
  private TrieFlags() {
  }

  public static boolean isLeaf(int ce32) {
    return (ce32 & 0xff) >= 0xc0;
  }

  public static boolean hasKind(int ce32, int tag) {
    return isLeaf(ce32) && (ce32 & 0xf) == tag;
  }

  public static int count(int ce32) {
    return (ce32 >>> 8) & 31;
  }

  public static long resolve(long ce, int codePoint) {
    return ce;
  }
}
