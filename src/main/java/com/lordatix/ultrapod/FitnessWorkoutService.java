/*
 * Runs a fitness workout as a bound foreground service. startWorkout checks its preconditions and
 * builds an ongoing notification. It then creates a WorkoutSensorTracker that reports through a
 * WorkoutEventRelay to the Flutter EventSink, enters the foreground, takes a wake lock and starts
 * the tracker. The four fields hold the session, and a non-null workout means one is attached.
 * stopWorkout undoes each step and also serves as the rollback when startWorkout fails. onDestroy
 * stops any session and reports the result on the sink.
 */
package com.lordatix.ultrapod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import io.flutter.plugin.common.EventChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;

import m0.c_2;

import kotlin.ExceptionsKt;

import app.platform2.NotificationFactory;
import app.platform2.ServiceBinder;
import app.platform2.WorkoutSensorTracker;

import kotlin.jvm.internal.Intrinsics;

public final class FitnessWorkoutService extends Service {

    public final ServiceBinder binder = new ServiceBinder(this);

    /**
     * Set at the start of a session, and startWorkout refuses to run while it is non-null.
     */
    public WorkoutSensorTracker workout;
    public PowerManager.WakeLock wakeLock;
    public EventChannel.EventSink events;
    public Notification.Builder notificationBuilder;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Sessions begin through binding and startWorkout, so the system is not asked to restart a
        // killed service.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return binder;
    }

    public final void startWorkout(boolean outdoor, boolean firstTrackerFlag, boolean secondTrackerFlag, String channelName, String title, String text, EventChannel.EventSink events) {
        Intrinsics.checkNotNullParameter(events, "events");
        if (workout != null) {
            throw new IllegalStateException("A workout is already attached to the service");
        }
        int sdk = Build.VERSION.SDK_INT;
        // Runs before any state is touched, so this rejection leaves the service as it was.
        // checkSelfPermission returns 0 when the permission is granted.
        if (sdk >= 34 && !outdoor && checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") != 0) {
            throw new SecurityException("Activity recognition permission is required for indoor background workouts");
        }
        // Reopens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (sdk >= 26) {
            NotificationFactory.prepareChannel();
            notificationManager.createNotificationChannel(NotificationFactory.createFitnessChannel(channelName));
        }
        Notification.Builder builder;
        if (sdk >= 26) {
            builder = NotificationFactory.createFitnessNotificationBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(2131165305).setContentTitle(title).setContentText(text)
                .setContentIntent(contentIntent).setCategory("service").setOngoing(true).setOnlyAlertOnce(true).build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        this.notificationBuilder = builder;
        this.events = events;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        app.platform2.WorkoutEventRelay trackerEvents = new app.platform2.WorkoutEventRelay(events, this);
        // The tracker is stored right away so that the rollback in the catch block can stop it if
        // a later step throws.
        WorkoutSensorTracker tracker = this.workout = new WorkoutSensorTracker(applicationContext, trackerEvents);
        // Foreground service type 8 is location (outdoor), 256 is health (indoor)
        int locationType = 8;
        try {
            if (sdk >= 34) {
                // For example, an indoor session passes 256 on API 34 and 0 on API 29 to 33, while
                // an outdoor one passes 8 on either.
                c_2.s(this, notification, !outdoor ? 256 : locationType);
            } else if (sdk >= 29) {
                c_2.s(this, notification, !outdoor ? 0 : locationType);
            } else {
                // updateNotification reuses notification id 6205, so that call replaces this
                // notification.
                startForeground(6205, notification);
            }
            // Level 1 is a partial wake lock. Without reference counting, one release frees it,
            // and it is held with no timeout until stopWorkout.
            PowerManager.WakeLock lock = getSystemService(PowerManager.class).newWakeLock(1, "UltraPod:workout");
            lock.setReferenceCounted(false);
            lock.acquire();
            this.wakeLock = lock;
            // Started last so that tracking begins only once the service is in the foreground and
            // the wake lock is held.
            tracker.start(outdoor, firstTrackerFlag, secondTrackerFlag);
            return;
        } catch (Exception e) {
            try {
                // Any cleanup failures are attached as suppressed to the original exception, and
                // the caller sees that original exception.
                stopWorkout();
            } catch (Exception cleanupError) {
                ExceptionsKt.addSuppressed(e, cleanupError);
            }
            throw e;
        }
    }

    public final void stopWorkout() {
        // Every cleanup step runs; the first failure is rethrown with the others suppressed
        Exception failure;
        try {
            WorkoutSensorTracker tracker = this.workout;
            if (tracker != null) {
                tracker.stop();
            }
            // Cleared only if stop() returned, so a tracker that failed to stop keeps blocking a
            // new startWorkout.
            this.workout = null;
            failure = null;
        } catch (Exception e) {
            failure = e;
        }
        try {
            PowerManager.WakeLock lock = this.wakeLock;
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
            this.wakeLock = null;
        } catch (Exception e) {
            if (failure == null) {
                failure = e;
            } else {
                ExceptionsKt.addSuppressed(failure, e);
            }
        }
        try {
            // Removing the foreground state also removes the notification.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception e) {
            if (failure == null) {
                failure = e;
            } else {
                ExceptionsKt.addSuppressed(failure, e);
            }
        }
        if (failure == null) {
            this.events = null;
            this.notificationBuilder = null;
        }
        if (failure != null) {
            // sneakyThrow never returns, and the throw keyword only ends this path for the
            // compiler.
            throw sneakyThrow(failure);
        }
    }

    public final void updateNotification(String title, String text) {
        Notification.Builder builder = this.notificationBuilder;
        if (builder == null) {
            throw new IllegalStateException("No workout notification is active");
        }
        Notification notification = builder.setContentTitle(title).setContentText(text).build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        if (Build.VERSION.SDK_INT >= 29) {
            // Passes the current foreground service type so that the type chosen in startWorkout
            // is kept.
            c_2.s(this, notification, getForegroundServiceType());
            return;
        }
        startForeground(6205, notification);
    }

    @Override
    public final void onDestroy() {
        // Read before stopWorkout, because stopWorkout clears this.events when it succeeds.
        EventChannel.EventSink events = this.events;
        try {
            stopWorkout();
            if (events != null) {
                events.success(MapsKt.mapOf(new Pair("type", "interrupted"), new Pair("reason", "service_destroyed")));
            }
        } catch (Exception e) {
            if (events != null) {
                String message = e.getMessage();
                Throwable[] suppressed = e.getSuppressed();
                Intrinsics.checkNotNullExpressionValue(suppressed, "getSuppressed(...)");
                Collection messages = new ArrayList<>(suppressed.length);
                for (Throwable suppressedError : suppressed) {
                    messages.add(suppressedError.getMessage());
                }
                // Sends the caught exception's message plus the messages of its suppressed
                // exceptions as the error details.
                events.error("fitness_service_cleanup_failed", message, messages);
            }
            if (events == null) {
                // Without a sink the failure is rethrown, and the finally block still calls
                // super.onDestroy either way.
                throw e;
            }
            return;
        } finally {
            super.onDestroy();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast is unchecked and any Throwable, checked or not, is thrown
        // without a throws clause.
        throw (T) thrown;
    }
}
