// Stands in for a CameraX value provider (javax.inject.Provider-like).
package app.inject;

public interface ValueProvider {
  Object get();
}
