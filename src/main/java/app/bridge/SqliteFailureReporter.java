/*
 * Reports a SQLiteException to a Flutter MethodChannel.Result with the exception's message and
 * null details. Kind 0 gives contacts_query_failed and any other kind gives media_query_failed.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import android.database.sqlite.SQLiteException;

public final class SqliteFailureReporter implements Runnable {
   public final int kind;
   public final MethodChannel.Result callback;
   public final SQLiteException error;

   public SqliteFailureReporter(MethodChannel.Result callback, SQLiteException error, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      // These are the same codes StateFailureReporter uses, so both failure types reach the caller
      // under one code per kind.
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
