/*
 * Reports an IllegalStateException to a Flutter MethodChannel.Result with the exception's message
 * and null details. Kind 0 gives contacts_query_failed and any other kind gives
 * media_query_failed.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class StateFailureReporter implements Runnable {
   public final int kind;
   public final MethodChannel.Result callback;
   public final IllegalStateException error;

   public StateFailureReporter(MethodChannel.Result callback, IllegalStateException error, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      // For example, kinds 1 and 2 both give media_query_failed, because only 0 has its own case.
      switch (this.kind) {
         case 0: {
            String message = this.error.getMessage();
            this.callback.error("contacts_query_failed", message, null);
            return;
         }
         default: {
            String message = this.error.getMessage();
            this.callback.error("media_query_failed", message, null);
            return;
         }
      }
   }
}
