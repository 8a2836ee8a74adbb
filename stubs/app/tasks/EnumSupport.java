// Stand-in for R8's unboxed-enum values() helper: values of an n-constant enum are 1..n.
package app.tasks;

public final class EnumSupport {
  private EnumSupport() {
  }

  public static int[] ordinals(int count) {
    int[] values = new int[count];
    for (int i = 0; i < count; i++) {
      values[i] = i + 1;
    }
    return values;
  }
}
