// Stand-in for CameraX's Futures utility (ListenableFuture helpers).
package futures;

import java.util.concurrent.Executor;

public final class Futures {
  private Futures() {
  }

  /** A future that is already complete; listeners run at once on their executor. */
  public static final class Done {
    public void addListener(Runnable listener, Executor executor) {
      executor.execute(listener);
    }
  }

  public static Done nonCancellable(Object future) {
    return new Done();
  }

  public static Object transform(Object future, Object function, Executor executor) {
    // Returns the input unchanged. CameraX's transform applies the function to the result on the
    // executor.
    return future;
  }

  public static void addCallback(Object future, Object callback, Executor executor) {
  }
}
