// Stands in for a CameraX resource released on failure (called members only).
package app.resources;

public interface ClosableResource {
  void close();
}
