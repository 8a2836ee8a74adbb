/*
 * Lets a caller check and request the calendar read permission, send a start and end time to a
 * PlatformTask on a new thread, and keep a content observer on the calendar provider while a sink
 * is attached. Only registerObserver adds the observer, and it and r remove it, with observing
 * recording whether it is registered so it is neither added twice nor removed when absent. g and r
 * attach and detach the sink, and the isAuthorized and requestPermission branches re-run
 * registerObserver so a permission granted since then starts observation.
 */
package app.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import app.observer.ChangeObserver;
import app.platform.dispatch.PlatformTask;

public final class CalendarAccess implements T4.n_2, T4.i {
    public final Activity activity;

    public final ChangeObserver observer;

    /**
     * Set by g and cleared by r; while null, registerObserver keeps the observer off.
     */
    public T4.h_2 sink;

    /**
     * Holds the result of the open permission request; while non-null, a second requestPermission
     * is refused with permission_pending.
     */
    public S4.i callback;

    public boolean observing;

    public CalendarAccess(Activity activity) {
        this.activity = activity;

        observer = new ChangeObserver(this, new Handler(Looper.getMainLooper()), 2);
    }

    public final boolean hasCalendarPermission() {
        return activity.checkSelfPermission("android.permission.READ_CALENDAR") == 0;
    }

    public final void registerObserver() {
        // Without a sink or without permission the observer is dropped if present and the flag
        // reset; checkSelfPermission returning 0 means granted.
        if (sink == null || !hasCalendarPermission()) {
            if (observing) {
                activity.getContentResolver().unregisterContentObserver(observer);
            }
            observing = false;
            return;
        }
        if (observing) {
            return;
        }
        // Registration can throw SecurityException; its message then goes to the sink's b under
        // permission_denied, and observing stays false.
        try {
            activity.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, observer);
            observing = true;
        } catch (SecurityException e) {
            T4.h_2 eventSink = sink;
            if (eventSink == null) {
                return;
            }
            eventSink.b("permission_denied", e.getMessage(), null);
        }
    }

    @Override
    public void g(Object obj, T4.h_2 eventSink) {
        sink = eventSink;

        registerObserver();
    }

    @Override
    public void r(Object obj) {
        if (observing) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
        observing = false;
        sink = null;
    }

    /**
     * Dispatches on the method name held in call.b; arguments are read by key through call.M.
     */
    @Override
    public void z(R0.A_2 call, S4.i result) {
        String method = (String) call.b;
        if (method != null) {
            switch (method) {
                case "isAuthorized":
                    boolean granted = hasCalendarPermission();
                    registerObserver();
                    result.a(granted);
                    return;
                case "requestPermission":
                    registerObserver();
                    if (hasCalendarPermission()) {
                        result.a(Boolean.TRUE);
                        return;
                    }
                    if (callback != null) {
                        result.b("permission_pending", "Calendar permission request is already open", null);
                        return;
                    } else {
                        callback = result;
                        activity.requestPermissions(new String[]{"android.permission.READ_CALENDAR"}, 6204);
                        return;
                    }
                case "read":
                    if (!hasCalendarPermission()) {
                        registerObserver();
                        result.b("permission_denied", "Calendar read permission is not granted", null);
                        return;
                    }
                    Number number = (Number) call.M("startMs");
                    Long startMs = number != null ? Long.valueOf(number.longValue()) : null;
                    Number number2 = (Number) call.M("endMs");
                    Long endMs = number2 != null ? Long.valueOf(number2.longValue()) : null;
                    // A missing bound or an end not after the start is refused, e.g. startMs 1000
                    // with endMs 1000 gives invalid_range.
                    if (startMs == null || endMs == null || endMs.longValue() <= startMs.longValue()) {
                        result.b("invalid_range", "Calendar end must follow start", null);
                        return;
                    } else {
                        // The query runs on a fresh thread so this call returns at once; the task
                        // receives this instance and the result to answer.
                        new Thread(new PlatformTask(startMs, endMs, this, result, 11)).start();
                        return;
                    }
            }
        }
        // Unknown or null method names fall through to c.
        result.c();
    }
}
