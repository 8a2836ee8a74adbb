/*
 * Runs downloads as a foreground service with an ongoing progress notification. It joins
 * DownloadCoordinator's foregroundServices on its first start and watches connectivity through a
 * network callback, which follows either Wi-Fi networks or the default network. A partial wake
 * lock is held or released through setWakeLockHeld. Teardown comes either from stopDownloadService
 * or from the system's onDestroy; both clean up the same way, and only onDestroy also reports the
 * stop to the coordinator.
 */
package com.lordatix.ultrapod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import app.platform2.DownloadCoordinator.CoordinatorProvider;

import app.platform2.DownloadCoordinator;
import app.platform2.DownloadNetworkCallback;
import app.platform2.NotificationFactory;

public class SystemDownloadForegroundService extends Service {
    /**
     * Set in onCreate. Used to register the network callback in onStartCommand and to unregister
     * it during teardown.
     */
    public ConnectivityManager connectivityManager;
    /**
     * Also guards joining the coordinator. The first onStartCommand adds the service to
     * foregroundServices and registers the callback; later calls do neither until teardown resets
     * it.
     */
    public boolean networkCallbackRegistered;
    public Network activeNetwork;
    public PowerManager.WakeLock wakeLock;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DownloadNetworkCallback networkCallback = new DownloadNetworkCallback(this);

    /**
     * Releases the wake lock, leaves the coordinator and unregisters the callback if one is
     * registered, then removes the notification and stops the service. Unlike onDestroy, it does
     * not call onServiceStopped.
     */
    public final void stopDownloadService() {
        setWakeLockHeld(false);
        DownloadCoordinator.Companion.getInstance(this).foregroundServices.remove(this);
        if (this.networkCallbackRegistered) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.networkCallbackRegistered = false;
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * Returns false here. The method is not final, so a subclass can return true; that switches
     * the notification id and limits the network request to Wi-Fi.
     */
    public boolean shouldRequireWifi() {
        return false;
    }

    /**
     * Acquires only when the lock is not held and releases only when it is held, so repeating a
     * call with the same value does nothing.
     */
    public final void setWakeLockHeld(boolean held) {
        if (held) {
            if (!this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
                return;
            }
        }
        if (!held) {
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationFactory.prepareChannel();
            notificationManager.createNotificationChannel(NotificationFactory.createDownloadChannel());
        }
        // API 26 and up builds the notification for the channel created above; older versions use
        // a plain builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? NotificationFactory.createDownloadNotificationBuilder(this) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("UltraPod").setOngoing(true).setProgress(0, 0, true);
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntentForPackage != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // startForeground is called from onCreate, with the notification id chosen by the Wi-Fi
        // mode.
        startForeground(shouldRequireWifi() ? 5591106 : 5591105, builder.build());
        this.connectivityManager = getSystemService(ConnectivityManager.class);
        // It is created here, so setWakeLockHeld always finds it non-null.
        this.wakeLock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UltraPod:AudioDownload");
    }

    @Override
    public final void onDestroy() {
        setWakeLockHeld(false);
        CoordinatorProvider coordinators = DownloadCoordinator.Companion;
        coordinators.getInstance(this).foregroundServices.remove(this);
        if (this.networkCallbackRegistered) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.networkCallbackRegistered = false;
        }
        // After the same cleanup as stopDownloadService, the coordinator is told that the system
        // stopped the service.
        coordinators.getInstance(this).onServiceStopped(this, "Android stopped download service");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (!this.networkCallbackRegistered) {
            DownloadCoordinator.Companion.getInstance(this).foregroundServices.add(this);
            this.networkCallbackRegistered = true;
            if (shouldRequireWifi()) {
                // Wi-Fi mode tracks any Wi-Fi network that has internet capability. Otherwise the
                // callback follows the default network.
                NetworkRequest build = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
                this.connectivityManager.registerNetworkCallback(build, this.networkCallback);
            } else {
                this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
            }
        }
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding returns null, so clients cannot bind and the service is only started.
        return null;
    }
}
