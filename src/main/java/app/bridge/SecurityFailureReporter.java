/*
 * Reports a SecurityException to a Flutter MethodChannel.Result as error code permission_denied,
 * with the exception's message and null details. The switch has three branches that make the same
 * call, so kind does not change the outcome.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class SecurityFailureReporter implements Runnable {
   public final int kind;
   public final MethodChannel.Result callback;
   public final SecurityException error;

   public SecurityFailureReporter(MethodChannel.Result callback, SecurityException error, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      // Kinds 0, 1 and any other value all reach identical calls, so a new kind needs no case
      // unless its reply must differ.
      switch (this.kind) {
         case 0: {
            String message = this.error.getMessage();
            this.callback.error("permission_denied", message, null);
            return;
         }
         case 1: {
            String message = this.error.getMessage();
            this.callback.error("permission_denied", message, null);
            return;
         }
         default: {
            String message = this.error.getMessage();
            this.callback.error("permission_denied", message, null);
            return;
         }
      }
   }
}
