// Stand-in for ICU's Hangul decomposition helper.
package unicode;

public final class Decomposer {
  private Decomposer() {
  }

  /** Appends the Hangul syllable's jamo to out and returns their count. */
  public static int decompose(int codePoint, StringBuilder out) {
    int s = codePoint - 0xAC00;
    int t = s % 28;
    s /= 28;
    out.append((char) (0x1100 + s / 21));
    out.append((char) (0x1161 + s % 21));
    if (t == 0) {
      return 2;
    }
    out.append((char) (0x11A7 + t));
    return 3;
  }
}
