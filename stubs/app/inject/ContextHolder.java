// Stands in for a CameraX holder of the application context (called members only).
package app.inject;

public final class ContextHolder {
  public final Object instance;

  public ContextHolder(Object instance) {
    this.instance = instance;
  }
}
