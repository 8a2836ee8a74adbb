/*
 * Runnable that completes a method-channel result with the value given at construction. Every kind
 * takes the same success path, so kind does not change the reply.
 */
package app.platform2;

import io.flutter.plugin.common.MethodChannel;

public final class ResultTask implements Runnable {
  public final int kind;

  public final MethodChannel.Result callback;

  public final Object value;

  public ResultTask(MethodChannel.Result callback, Object value, int kind) {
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
