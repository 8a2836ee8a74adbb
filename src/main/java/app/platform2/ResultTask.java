package app.platform2;

import app.channel.MethodResult;

/**
 * Sends value as a success reply. Every kind does the same.
 */
public final class ResultTask implements Runnable {
  public final int kind;

  public final MethodResult callback;

  public final Object value;

  public ResultTask(MethodResult callback, Object value, int kind) {
    this.kind = kind;
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run() {
    switch (this.kind) {
      case 0:
        callback.success(value);
        break;
      default:
        callback.success(value);
        break;
    }
  }
}
