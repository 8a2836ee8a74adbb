/*
 * Task queue fed by a scheduled job's work items: process drains every queued work item, remembers
 * it, and queues the task named by its transfer extra. Once dequeueWork returns null the queue is
 * marked finished. shouldStop completes every remembered item with the job and reports whether
 * there were any. isReady holds only after the queue is finished and no remembered items remain.
 */
package app.platform2;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.net.Network;

import com.lordatix.ultrapod.SystemDownloadJobService;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class JobTaskQueue extends TaskQueue {
    public boolean finished;
    public final JobParameters jobParameters;
    public final ArrayList pendingItems;

    public JobTaskQueue(SystemDownloadJobService service, JobParameters jobParameters) {
        super(jobParameters.getJobId(), requireNetwork(jobParameters));
        this.jobParameters = jobParameters;
        pendingItems = new ArrayList();
    }

    // The job's network must be present before the queue is built
    private static Network requireNetwork(JobParameters jobParameters) {
        Network network = jobParameters.getNetwork();
        // A job without a network fails here, before the superclass stores it.
        Intrinsics.checkNotNull(network);
        return network;
    }

    @Override
    public final void process(ConcurrentHashMap<String, DownloadTask> tasks) {
        Intrinsics.checkNotNullParameter(tasks, "tasks");

        while (true) {
            JobWorkItem workItem = jobParameters.dequeueWork();
            if (workItem == null) {
                finished = true;
                return;
            }
            pendingItems.add(workItem);
            String transfer = workItem.getIntent().getStringExtra("transfer");
            DownloadTask task = tasks.get(transfer);
            // A transfer id with no matching task is still remembered, so its work item is
            // completed later; only the task lookup is skipped.
            if (task != null) {
                pending.add(task);
            }
        }
    }

    @Override
    public final boolean isReady() {
        return finished && pendingItems.isEmpty();
    }

    @Override
    public final boolean shouldStop() {
        List pendingWork = CollectionsKt.toList(pendingItems);
        pendingItems.clear();

        for (Object pendingWorkItem : pendingWork) {
            jobParameters.completeWork((JobWorkItem) pendingWorkItem);
        }
        return !((Collection) pendingWork).isEmpty();
    }
}
