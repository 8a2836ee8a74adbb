/*
 * Reports an IOException's message to a callback through b with null details. Kind 0 uses
 * contact_thumbnail_failed and any other kind uses media_io_failed.
 */
package app.bridge;

import java.io.IOException;

public final class IoFailureReporter implements Runnable {
   public final int kind;
   public final S4.i callback;
   public final IOException error;

   public IoFailureReporter(S4.i callback, IOException error, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // getMessage may be null and is passed on as it is.
            String message = this.error.getMessage();
            this.callback.b("contact_thumbnail_failed", message, null);
            return;
         }
         default: {
            String message = this.error.getMessage();
            this.callback.b("media_io_failed", message, null);
            return;
         }
      }
   }
}
