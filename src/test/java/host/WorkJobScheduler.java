/*
 * Shadows the platform job scheduler so that enqueue, besides scheduling the job, keeps each work
 * item in a first-in, first-out queue for that job. take hands the items out in order, cancel
 * drops a job's items, and reset clears them all between tests. Every access locks the map, since
 * items may be enqueued and taken on different threads.
 */
package host;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Robolectric's job scheduler keeps the work items that {@code enqueue} hands over, so the host can
 * deliver them to the job it runs ({@link SystemHost#runJobs}).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final Map<Integer, ArrayDeque<JobWorkItem>> work = new HashMap<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        // Items are kept only when scheduling returns 1, the platform's success result.
        int result = schedule(job);
        if (result == 1) {
            synchronized (work) {
                work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
            }
        }
        return result;
    }

    @Override
    @Implementation
    public void cancel(int id) {
        super.cancel(id);
        synchronized (work) {
            // A cancelled job's items are dropped, so take returns null until the job is enqueued
            // again.
            work.remove(id);
        }
    }

    /** The next work item of the job, or null. */
    static JobWorkItem take(int id) {
        synchronized (work) {
            ArrayDeque<JobWorkItem> items = work.get(id);
            return items == null ? null : items.poll();
        }
    }

    @Resetter
    public static void reset() {
        synchronized (work) {
            work.clear();
        }
    }
}
