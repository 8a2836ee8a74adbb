// Stands in for CameraX's Camera2 flash/AE mode lookup (called members only).
package app.tasks;

public final class FlashModeSupport {
  private FlashModeSupport() {}

  /** The supported AE mode closest to the preferred one; this stand-in knows no modes and answers the preferred one. */
  public static int getSupportedMode(Object characteristics, int preferredMode) {
    return preferredMode;
  }
}
