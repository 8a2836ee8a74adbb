/*
 * Tracks the current lyric line that each app shows in its media or lyric notifications, and
 * alerts registered package listeners whenever such a notification is posted or removed. The
 * connect callbacks publish the service instance and the connected flag, and report the state to
 * MediaNotifications. Disconnect and destroy also empty the lyric cache. A posted notification
 * takes its text from the ticker or the "lyric" extra, cleans it, and stores it by lower-cased
 * package name with the elapsedRealtime stamp. A removal drops that entry. Listeners get the
 * package name as the system gave it, and they are called after the cache is updated.
 */
package com.lordatix.ultrapod;

import android.app.Notification;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import kotlin.Pair;

import kotlin.collections.SetsKt;

import app.functions.UnaryFunction;

import app.platform.MediaNotifications;

import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class ExternalMediaListenerService extends NotificationListenerService {
    /**
     * Each element is cast to UnaryFunction and invoked with the package name. Iteration walks a
     * snapshot, so a listener added or removed during a callback does not disturb the loop in
     * progress.
     */
    public static final CopyOnWriteArraySet packageListeners;
    /**
     * Set on connect and cleared only by the object it still points to, so an older service ending
     * does not clear a newer one.
     */
    public static volatile ExternalMediaListenerService instance;
    /**
     * Maps the lower-cased package name to a Pair of lyric text and elapsedRealtime at
     * capture. It is emptied whenever the listener disconnects or is destroyed.
     */
    public static final ConcurrentHashMap lyricCache = new ConcurrentHashMap();
    // Texts that players show in place of a lyric line
    public static final Set playbackStatusWords = SetsKt.setOf((Object[]) new String[]{"正在播放", "播放中", "已暂停", "音乐服务", "后台运行", "正在后台运行", "点击返回", "now playing", "playing", "paused"});
    public static final AtomicBoolean connected;
    public static final CopyOnWriteArraySet callbacks = new CopyOnWriteArraySet();

    static {
        connected = new AtomicBoolean(false);
        packageListeners = new CopyOnWriteArraySet();
    }

    @Override // android.service.notification.NotificationListenerService
    public final void onDestroy() {
        // Same guard as in onListenerDisconnected: only clear the reference if it is still this
        // object.
        if (instance == this) instance = null;
        lyricCache.clear();
        connected.set(false);
        super.onDestroy();
    }

    @Override // android.service.notification.NotificationListenerService
    public final void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        connected.set(true);
        // Called after instance and connected are set, so a listener that reads them here sees the
        // connected state.
        MediaNotifications.notifyListeners(true);
    }

    @Override // android.service.notification.NotificationListenerService
    public final void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (instance == this) instance = null;
        lyricCache.clear();
        connected.set(false);
        MediaNotifications.notifyListeners(false);
    }

    @Override // android.service.notification.NotificationListenerService
    public final void onNotificationPosted(StatusBarNotification statusBarNotification) {
        Notification notification;
        if (statusBarNotification == null || (notification = statusBarNotification.getNotification()) == null) return;
        boolean isMediaNotification = MediaNotifications.isMediaNotification(notification);
        boolean isLyricNotification = MediaNotifications.isLyricNotification(notification);
        if (isMediaNotification || isLyricNotification) {
            String rawPackageName = statusBarNotification.getPackageName();
            // A blank package name is treated as missing, and the notification is ignored with no
            // cache change and no listener call.
            String packageName = (rawPackageName == null || StringsKt.isBlank(rawPackageName)) ? null : rawPackageName;
            if (packageName == null) return;
            Locale locale = Locale.ROOT;
            String packageKey = packageName.toLowerCase(locale);
            CharSequence rawLyric = notification.tickerText;
            // Ticker text wins whenever it is non-null, even if it is empty. The extra is read
            // only when the ticker is null.
            if (rawLyric == null) {
                Bundle extras = notification.extras;
                rawLyric = extras == null ? null : extras.getCharSequence("lyric");
            }
            String cleanLyric = null;
            if (rawLyric != null) {
                // Collapse the text to a single trimmed line
                String singleLine = StringsKt.replace(StringsKt.replace(rawLyric.toString(), '\r', ' ', false), '\n', ' ', false);
                // Example: "  Hello\r\n  world " becomes "Hello world" after the replace, collapse
                // and trim steps.
                Pattern pattern = Pattern.compile("\\s+");
                String collapsed = pattern.matcher(singleLine).replaceAll(" ");
                String trimmed = StringsKt.trim(collapsed).toString();
                // Only lines of 1 to 180 characters are kept, so a 181-character text counts as no
                // lyric.
                if (trimmed.length() != 0 && trimmed.length() <= 180) {
                    String lowerCaseLyric = trimmed.toLowerCase(locale);
                    // Status words must match the whole line, ignoring case: "Paused" is rejected
                    // but "paused now" is kept.
                    if (!playbackStatusWords.contains(lowerCaseLyric)) {
                        cleanLyric = trimmed;
                    }
                }
            }
            ConcurrentHashMap concurrentHashMap = lyricCache;
            if (cleanLyric != null) {
                concurrentHashMap.put(packageKey, new Pair(cleanLyric, SystemClock.elapsedRealtime()));
            } else if (isLyricNotification) {
                concurrentHashMap.remove(packageKey);
            }
            // Listeners are called even when the cache did not change.
            Iterator iterator = packageListeners.iterator();
            while (iterator.hasNext()) {
                ((UnaryFunction) iterator.next()).invoke(packageName);
            }
        }
    }

    @Override // android.service.notification.NotificationListenerService
    public final void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        Notification notification;
        if (statusBarNotification == null || (notification = statusBarNotification.getNotification()) == null) return;
        boolean isMediaNotification = MediaNotifications.isMediaNotification(notification);
        boolean isLyricNotification = MediaNotifications.isLyricNotification(notification);
        if (isMediaNotification || isLyricNotification) {
            String rawPackageName = statusBarNotification.getPackageName();
            String packageName = (rawPackageName == null || StringsKt.isBlank(rawPackageName)) ? null : rawPackageName;
            if (packageName == null) return;
            String packageKey = packageName.toLowerCase(Locale.ROOT);
            // Removal drops the entry whether the notification was a media or a lyric one.
            lyricCache.remove(packageKey);
            Iterator iterator = packageListeners.iterator();
            while (iterator.hasNext()) {
                ((UnaryFunction) iterator.next()).invoke(packageName);
            }
        }
    }
}
