// Stand-in for the Play services availability check (GoogleApiAvailability) that the ML Kit subject segmentation path uses.
package availability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AvailabilityChecker {
    /** Lowest Play services version the segmentation client accepts. */
    public static final int REQUIRED_VERSION = 12451000;

    public static final String SERVICES_PACKAGE = "com.google.android.gms";

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    /**
     * The check stays in force: 0 only when the services package is installed, enabled and at least
     * minimumVersion; otherwise the status that tells which of these failed.
     */
    public int isGooglePlayAvailable(Context context, int minimumVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            return SERVICE_MISSING;
        }
        if (info.getLongVersionCode() < minimumVersion) {
            return SERVICE_VERSION_UPDATE_REQUIRED;
        }
        ApplicationInfo application = info.applicationInfo;
        if (application != null && !application.enabled) {
            return SERVICE_DISABLED;
        }
        return SUCCESS;
    }
}
