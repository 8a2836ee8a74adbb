/*
 * Serves the Flutter review channel: canRequest answers true, open sends the user to this app's
 * Play Store page, and request runs the in-app review flow. A request puts its Result into
 * pendingResults, so only one can be open at a time, and then asks the review service for review
 * info. ReviewCallback in mode 0 receives that task and continues the flow. While destroyed is
 * true, every call is refused with activity_destroyed.
 */
package app.platform2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

public final class ReviewHandler implements MethodChannel.MethodCallHandler {
    public final Activity activity;
    public final b0.x_2 reviewManager;
    /**
     * Results of review requests not yet answered; any entry makes a new request fail with
     * review_pending.
     */
    public final LinkedHashSet pendingResults;
    /**
     * When true, onMethodCall refuses every call before looking at the method name.
     */
    public boolean destroyed;

    public ReviewHandler(Activity activity) {
        this.activity = activity;
        Context applicationContext = activity.getApplicationContext();
        // Falls back to the activity itself when no application context is available.
        Context context = applicationContext != null ? applicationContext : activity;
        this.reviewManager = new b0.x_2(new h3.f_2(context));
        this.pendingResults = new LinkedHashSet();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (destroyed) {
            result.error("activity_destroyed", "Review activity was destroyed", null);
            return;
        }
        String str = call.method;
        if (str != null) {
            int hashCode = str.hashCode();
            if (hashCode != -308436833) {
                if (hashCode != 3417674) {
                    if (hashCode == 1095692943 && str.equals("request")) {
                        if (!pendingResults.isEmpty()) {
                            result.error("review_pending", "A review request is already pending", null);
                            return;
                        }

                        ReviewCallback callback = new ReviewCallback(this, result, 0);
                        // Added before the task exists so that the callback's contains check
                        // passes, even if the task is already complete when the listener is
                        // attached.
                        pendingResults.add(result);
                        h3.f_2 manager = (h3.f_2) reviewManager.r;
                        E5.s_2 logger = h3.f_2.c;
                        logger.e("requestInAppReview (%s)", new Object[]{manager.b});
                        i3.j_2 service = manager.a;
                        final Task requested;
                        if (service == null) {
                            // Without the Play Store service the request fails with a review error status.
                            if (Log.isLoggable("PlayCore", 6)) {
                                Log.e("PlayCore", E5.s_2.g(logger.b,
                                        "Play Store app is either not installed or not the official version", new Object[0]));
                            }
                            HashMap errorMessages = j3.a_2.a;
                            // The message uses the text stored for code -1 when the first table
                            // has it, followed by a link ending in the matching entry from the
                            // second table; otherwise nothing follows the colon.
                            Integer errorCode = -1;
                            String message = String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode,
                                    !errorMessages.containsKey(errorCode) ? ""
                                    : (String) errorMessages.get(errorCode)
                                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                                    + (String) j3.a_2.b.get(errorCode) + ")");
                            Status status = new Status(-1, message, null, null);
                            ApiException failure = new ApiException(status);
                            requested = new Task();
                            // This failed task reaches the callback like any other, which answers
                            // the Result with review_failed and removes it from pendingResults.
                            requested.setException(failure);
                        } else {
                            TaskCompletionSource completion = new TaskCompletionSource();
                            h3.d_2 reviewCallback = new h3.d_2(manager, completion, completion);
                            i3.g_2 request = new i3.g_2(service, completion, completion, reviewCallback);
                            // The request is posted through service.a() rather than run inline;
                            // the callback fires when completion's task finishes.
                            service.a().post(request);
                            requested = completion.getTask();
                        }
                        requested.addOnCompleteListener(callback);
                        return;
                    }
                } else if (str.equals("open")) {
                    try {
                        // The market URI is restricted to the Play Store package; if that app is
                        // missing, startActivity throws ActivityNotFoundException and the call
                        // answers review_unavailable.
                        final Uri storeUri = Uri.parse("market://details?id=" + this.activity.getPackageName());
                        final Intent intent = new Intent("android.intent.action.VIEW", storeUri).setPackage("com.android.vending");
                        activity.startActivity(intent);
                        result.success(null);
                    } catch (ActivityNotFoundException exception) {
                        result.error("review_unavailable", exception.getMessage(), null);
                    } catch (SecurityException exception2) {
                        result.error("review_denied", exception2.getMessage(), null);
                    }
                    return;
                }
            } else if (str.equals("canRequest")) {
                // Answers true without checking the service; a later request reports any real
                // failure.
                result.success(true);
                return;
            }
        }
        result.notImplemented();
    }
}
