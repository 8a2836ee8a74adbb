/*
 * Base for an owner of downloads, tied to a job id and a Network. Subclasses fill activeTasks from
 * the shared task map in selectTasks and report progress through isDone and advance.
 */
package app.bridge;

import android.net.Network;

import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadTask {
   public final int jobId;
   public final Network network;
   /**
    * Keeps the order in which records were added and holds a record only once, even if it is added
    * twice.
    */
   public final LinkedHashSet activeTasks = new LinkedHashSet();

   public DownloadTask(int jobId, Network network) {
      this.jobId = jobId;
      this.network = network;
   }

   public abstract void selectTasks(ConcurrentHashMap tasks);

   public abstract boolean isDone();

   public abstract boolean advance();
}
