// Stands in for androidx.core's Preconditions.checkArgument (called members only).
package app.widget;

public final class Checks {
  private Checks() {}

  public static void checkArgument(String message, boolean condition) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }
}
