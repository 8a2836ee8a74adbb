/*
 * Owns downloads for one JobScheduler job. selectTasks drains every queued JobWorkItem, remembers
 * each in pendingItems, and adds the record named by its transfer extra when the map has it.
 * advance completes all pending items and returns whether there were any. isDone holds once the
 * queue has been found empty and nothing is pending.
 */
package app.bridge;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.net.Network;

import com.lordatix.ultrapod.SystemDownloadJobService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class JobDownloadTask extends DownloadTask {
   public final JobParameters params;
   public final ArrayList pendingItems;
   public boolean drained;

   public JobDownloadTask(SystemDownloadJobService service, JobParameters params) {
      // requireNonNull throws at construction if the job was started without a network.
      super(params.getJobId(), Objects.requireNonNull(params.getNetwork()));
      this.params = params;
      this.pendingItems = new ArrayList();
   }

   @Override
   public void selectTasks(ConcurrentHashMap tasks) {
      Intrinsics.checkNotNullParameter(tasks, "tasks");

      while(true) {
         JobWorkItem item = this.params.dequeueWork();
         // dequeueWork returns null once no work is queued. drained is set only at that point, so
         // isDone stays false until the queue has been emptied once.
         if (item == null) {
            this.drained = true;
            return;
         }

         // The item is kept even when its transfer id has no record, so that advance still
         // completes it.
         this.pendingItems.add(item);
         DownloadRecord record = (DownloadRecord)tasks.get(item.getIntent().getStringExtra("transfer"));
         if (record != null) {
            this.activeTasks.add(record);
         }
      }
   }

   @Override
   public boolean isDone() {
      return this.drained && this.pendingItems.isEmpty();
   }

   @Override
   public boolean advance() {
      // A snapshot is taken and pendingItems is cleared before completing. For example, two
      // pending items are both completed and the method returns true, while an empty list returns
      // false.
      List completed = CollectionsKt.toList((Iterable)this.pendingItems);
      this.pendingItems.clear();
      boolean anyCompleted = !completed.isEmpty();
      Iterator iterator = completed.iterator();

      while(iterator.hasNext()) {
         JobWorkItem item = (JobWorkItem)iterator.next();
         this.params.completeWork(item);
      }

      return anyCompleted;
   }
}
