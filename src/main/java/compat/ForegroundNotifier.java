/*
 * Attaches a notification to a running job only on API 34 and later, asking that it be removed
 * when the job ends; on older versions the call does nothing.
 */
package compat;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

/** Shows a job's notification while it runs; user-initiated jobs need one from API 34 on. */
public final class ForegroundNotifier {
    private ForegroundNotifier() {
    }

    public static void start(JobService service, JobParameters params, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= 34) {
            service.setNotification(params, id, notification, JobService.JOB_END_NOTIFICATION_POLICY_REMOVE);
        }
    }
}
