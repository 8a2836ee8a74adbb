/*
 * Bridges calendar access to Flutter through two channels. The method channel side asks for
 * READ_CALENDAR, reports whether it is granted, and starts range reads on a new thread. The event
 * channel side gets change notifications from a content observer. The two sides share the observer
 * and the observing flag. The permission calls and onListen go through updateObserver, so
 * afterwards the observer is registered only while an event sink exists and permission is held.
 * Only one permission request is tracked at a time, through pendingResult.
 */
package app.platform2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import io.flutter.plugin.common.MethodCall;
import app.callbacks.DispatchTask;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import app.observers.CalendarContentObserver;

public final class CalendarHandler implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Request code that identifies this handler's READ_CALENDAR request among the activity's
     * permission requests.
     */
    private static final int CALENDAR_REQUEST = 6204;

    public final Activity activity;
    public final CalendarContentObserver observer;

    /**
     * Result of the permission request in flight; while it is non-null, further requestPermission
     * calls are refused with permission_pending.
     */
    public MethodChannel.Result pendingResult;
    public EventChannel.EventSink eventSink;
    /**
     * True only while observer is registered with the content resolver; it prevents a second
     * registration and prevents unregistering an observer that was never added.
     */
    public boolean observing;

    public CalendarHandler(Activity activity) {
        this.activity = activity;
        // The observer's handler is bound to the main looper, so its change callbacks are
        // delivered on the main thread.
        this.observer = new CalendarContentObserver(this, new Handler(Looper.getMainLooper()), 2);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = (String) call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }

        switch (method) {
            case "requestPermission":
                // Refreshing the observer first lets a grant made outside this call start the
                // change stream before the reply.
                updateObserver();
                if (hasCalendarPermission()) {
                    result.success(Boolean.TRUE);
                    return;
                }
                // Only one system dialog is tracked, so a second request gets an error instead of
                // overwriting the stored result.
                if (pendingResult != null) {
                    result.error(
                        "permission_pending",
                        "Calendar permission request is already open",
                        null
                    );
                    return;
                }

                // The grant decision arrives asynchronously from the system dialog, so the result
                // is kept here rather than answered.
                pendingResult = result;
                activity.requestPermissions(
                    new String[]{Manifest.permission.READ_CALENDAR},
                    CALENDAR_REQUEST
                );
                break;
            case "isAuthorized":
                // Permission is read before updateObserver, and the reply uses that value even if
                // registration then fails.
                boolean authorized = hasCalendarPermission();
                updateObserver();
                result.success(authorized);
                break;
            case "read":
                if (!hasCalendarPermission()) {
                    // Called only on the denied path, so a revoked permission also unregisters a
                    // running observer.
                    updateObserver();
                    result.error(
                        "permission_denied",
                        "Calendar read permission is not granted",
                        null
                    );
                    return;
                }

                // The Dart codec may deliver either an Integer or a Long, so both bounds are read
                // as Number and widened to long.
                Number startNumber = (Number) call.argument("startMs");
                Number endNumber = (Number) call.argument("endMs");
                Long start = startNumber == null ? null : startNumber.longValue();
                Long end = endNumber == null ? null : endNumber.longValue();
                // Empty or reversed ranges are rejected. For example, startMs 1000 with endMs 1000
                // fails because end <= start, while endMs 1001 passes.
                if (start == null || end == null || end <= start) {
                    result.error(
                        "invalid_range",
                        "Calendar end must follow start",
                        null
                    );
                    return;
                }

                // The read runs on its own thread so the calendar query does not block the calling
                // thread; DispatchTask receives the result to answer.
                new Thread(new DispatchTask(start, end, this, result, 10)).start();
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        eventSink = sink;
        updateObserver();
    }

    @Override
    public void onCancel(Object arguments) {
        // Unregister only what was registered, then clear the sink so updateObserver does not
        // re-register until onListen runs again.
        if (observing) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
        observing = false;
        eventSink = null;
    }

    public final boolean hasCalendarPermission() {
        return activity.checkSelfPermission(Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED;
    }

    public final void updateObserver() {
        // A missing listener and a revoked permission both tear the observer down, and observing
        // is reset in either case.
        if (eventSink == null || !hasCalendarPermission()) {
            if (observing) {
                activity.getContentResolver().unregisterContentObserver(observer);
            }
            observing = false;
            return;
        }

        if (observing) {
            return;
        }
        try {
            // notifyForDescendants is true, so changes to any URI below
            // CalendarContract.CONTENT_URI reach the observer.
            activity.getContentResolver().registerContentObserver(
                CalendarContract.CONTENT_URI,
                true,
                observer
            );
            observing = true;
        } catch (SecurityException exception) {
            if (eventSink != null) {
                eventSink.error(
                    "permission_denied",
                    exception.getMessage(), null
                );
            }
        }
    }
}
