/*
 * Owns downloads for the foreground service. selectTasks picks each record whose wifiOnly flag
 * equals the service's setting and whose state is 16. isDone is always false, and advance stops
 * the service and returns false.
 */
package app.bridge;

import android.net.Network;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class ForegroundDownloadTask extends DownloadTask {
   public final SystemDownloadForegroundService service;

   public ForegroundDownloadTask(int jobId, Network network, SystemDownloadForegroundService service) {
      super(jobId, network);
      this.service = service;
   }

   @Override
   public void selectTasks(ConcurrentHashMap tasks) {
      Intrinsics.checkNotNullParameter(tasks, "tasks");
      ArrayList matching = new ArrayList();
      try {
         for (Object value : tasks.values()) {
            DownloadRecord record = (DownloadRecord) value;
            // For example, a Wi-Fi-only service takes only records with wifiOnly true and state
            // 16. A record without a wifiOnly key makes getBoolean throw.
            if (record.getJson().getBoolean("wifiOnly") == this.service.isWifiOnly() && record.getState() == 16) {
               matching.add(record);
            }
         }
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
      // Matches are collected first and added together, so a JSONException partway through leaves
      // activeTasks unchanged.
      this.activeTasks.addAll(matching);
   }

   @Override
   public boolean isDone() {
      return false;
   }

   @Override
   public boolean advance() {
      this.service.stopDownloadService();
      return false;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
