/*
 * Pairs one download's JSON record with its live transfer state: connection, output stream,
 * failure, worker thread and the paused, stopped and done flags. Accessors read or write the JSON
 * keys state, id and path, and JSONException is rethrown unchecked through sneakyThrow. lock is a
 * per-record monitor that getLock exposes to callers.
 */
package app.bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadRecord {
   /**
    * volatile, so a connection set on one thread is seen by other threads that call getConnection
    * without holding lock.
    */
   public volatile HttpURLConnection connection;
   public FileOutputStream output;
   public IOException failure;
   public Thread worker;
   public boolean paused;
   public boolean stopped;
   public boolean done;
   public final JSONObject json;
   public final Object lock;

   public DownloadRecord(JSONObject json) {
      this.json = json;
      this.lock = new Object();
      try {
         // done starts true only when state equals 48. A missing or non-numeric state makes the
         // constructor throw.
         this.done = json.getInt("state") == 48;
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final HttpURLConnection getConnection() {
      return this.connection;
   }

   public final void setConnection(HttpURLConnection connection) {
      this.connection = connection;
   }

   public final void markDone() {
      this.done = true;
   }

   public final File getFile() throws JSONException {
      // Unlike getId and getState, this throws a checked JSONException when path is absent.
      return new File(this.json.getString("path"));
   }

   public final String getId() {
      try {
         String id = this.json.getString("id");
         Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
         return id;
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final Object getLock() {
      return this.lock;
   }

   public final void setOutput(FileOutputStream output) {
      this.output = output;
   }

   public final JSONObject getJson() {
      return this.json;
   }

   public final Exception getFailure() {
      return this.failure;
   }

   public final int getState() {
      try {
         return this.json.getInt("state");
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Only the JSON is written here. done is not derived from the new state, so markDone is called
    * separately.
    */
   public final void setState(int state) {
      try {
         this.json.put("state", state);
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public final boolean isPaused() {
      return this.paused;
   }

   public final boolean isStopped() {
      return this.stopped;
   }

   public final void clearWorker() {
      this.worker = null;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original checked exception propagates
      // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
