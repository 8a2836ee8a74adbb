/*
 * Adjusts and returns the same builder, so calls can be chained; below API 34 the builder comes
 * back untouched.
 */
package engine;

import android.app.job.JobInfo;
import android.os.Build;

/** Marks a transfer job as user-initiated where the platform has such jobs (API 34 on). */
public final class JobInfoCompat {
    private JobInfoCompat() {
    }

    public static JobInfo.Builder configure(JobInfo.Builder builder) {
        if (Build.VERSION.SDK_INT >= 34) {
            builder.setUserInitiated(true);
        }
        return builder;
    }
}
