package app.bridge;

/**
 * Kind 0 sends "contacts_query_failed" and any other kind "media_query_failed", each with the
 * exception message.
 */
public final class StateFailureReporter implements Runnable {
   public final int kind;
   public final S4.i callback;
   public final IllegalStateException error;

   public StateFailureReporter(S4.i callback, IllegalStateException error, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            String message = this.error.getMessage();
            this.callback.b("contacts_query_failed", message, null);
            return;
         }
         default: {
            String message = this.error.getMessage();
            this.callback.b("media_query_failed", message, null);
            return;
         }
      }
   }
}
