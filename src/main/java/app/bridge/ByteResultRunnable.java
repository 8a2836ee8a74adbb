/*
 * Runnable that, when run, hands its stored byte array to the callback's a method, so the delivery
 * can be queued onto another thread or handler.
 */
package app.bridge;

public final class ByteResultRunnable implements Runnable {

  /**
   * Chooses a switch branch in run and nothing else.
   */
  public final int variant;
  public final S4.i callback;
  public final byte[] payload;

  public ByteResultRunnable(S4.i callback, byte[] payload, int variant) {
    this.variant = variant;
    this.callback = callback;
    this.payload = payload;
  }

  @Override
  public final void run() {
    // Every variant delivers the payload the same way.
    switch (this.variant) {
      case 0:
        this.callback.a(this.payload);
        return;
      case 1:
        this.callback.a(this.payload);
        return;
      default:
        this.callback.a(this.payload);
        return;
    }
  }
}
