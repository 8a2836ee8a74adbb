// Stands in for CameraX's Quirks list (called members only).
package app.camera;

public interface QuirkLookup {
  /** The quirk of that class, or null when the device has none. */
  <T> T get(Class<T> quirkClass);
}
