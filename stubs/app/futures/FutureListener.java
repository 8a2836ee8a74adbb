// Stands in for Guava's FutureCallback as CameraX uses it.
package app.futures;

public interface FutureListener {
  void onSuccess(Object value);

  void onFailure(Throwable error);
}
