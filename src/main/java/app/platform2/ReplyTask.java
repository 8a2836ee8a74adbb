/*
 * Runnable that sends a fixed reply on a method-channel result chosen by kind. Kinds 0 and 1
 * report invalid_photo_destination, 2 to 4 succeed with null, and 5, 6 or any other value succeed
 * with a new empty map. It holds only the result and the kind, so it can be posted to another
 * thread to finish a call there.
 */
package app.platform2;

import java.util.HashMap;

import io.flutter.plugin.common.MethodChannel;

public final class ReplyTask implements Runnable {
  public final int kind;

  public final MethodChannel.Result result;

  public ReplyTask(MethodChannel.Result result, int kind) {
    this.kind = kind;
    this.result = result;
  }

  @Override
  public void run() {
    switch (this.kind) {
      case 0:
        result.error(
            "invalid_photo_destination",
            "Destination was not created by this pending save session",
            null
        );
        break;
      case 1:
        result.error(
            "invalid_photo_destination",
            "Destination was not created by this pending save session",
            null
        );
        break;
      case 2:
        result.success(null);
        break;
      case 3:
        result.success(null);
        break;
      case 4:
        result.success(null);
        break;
      case 5:
        // A fresh map is built on each run, so no two replies share one.
        var values = new HashMap<String, Object>();
        result.success(values);
        break;
      case 6:
        values = new HashMap<String, Object>();
        result.success(values);
        break;
      default:
        values = new HashMap<String, Object>();
        result.success(values);
        break;
    }
  }
}
