// Stands in for a CameraX holder released on failure (called members only).
package app.resources;

public interface ClosableHolder {
  void close();
}
