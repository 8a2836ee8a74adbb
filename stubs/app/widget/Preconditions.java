// Stand-in for the Guava-style Preconditions (androidx.core.util.Preconditions) as the callers name it.
package app.widget;

public final class Preconditions {
  private Preconditions() {
  }

  /**
   * Message comes first here; androidx's checkState takes the expression first.
   */
  public static void checkState(String message, boolean expression) {
    if (!expression) {
      throw new IllegalStateException(message);
    }
  }

  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static int checkPositionIndex(int index, int size) {
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException("index (" + index + ") must be in [0, " + size + "]");
    }
    return index;
  }
}
