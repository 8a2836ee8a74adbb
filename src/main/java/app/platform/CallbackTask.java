/*
 * Bundles several unrelated background actions into one Runnable so that any of them can be posted
 * to a thread or executor. The kind field picks the action, and the five Object slots carry its
 * arguments, which run casts back to concrete types. Kinds 0 and 1 forward WebView login and
 * HTTP-auth callbacks to Flutter over a Pigeon message channel. Kind 2 fetches and caches media
 * artwork, kind 3 answers a music query at most once, kind 4 shuts down a USB connection, and
 * every other kind runs the USB bulk-read loop. A slot's meaning depends on kind, so constructor
 * arguments must match the casts in run.
 */
package app.platform;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.session.MediaSession;
import android.os.CancellationSignal;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.lordatix.ultrapod.ExternalMediaListenerService;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Ref;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import app.bridge.MatchedUsbEndpoints;
import app.bridge.UsbWheelPlugin;
import kotlin.jvm.internal.Intrinsics;
import tasks.BarrierTask;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * Runnable whose action is selected by {@code kind}; the five slots hold that action's arguments.
 */
public final class CallbackTask implements Runnable {
    /**
     * Selects the branch of run: 0 to 4 are distinct actions, and any other value runs the USB
     * read loop.
     */
    public final int kind;
    /**
     * The slot types differ per kind and are checked only by the casts in run, so a mismatched
     * slot throws ClassCastException when the task runs, not when it is built.
     */
    public final Object first;
    public final Object second;
    public final Object fifth;
    public final Object third;
    public final Object fourth;

    /**
     * Builds the HTTP-auth callback task (kind 1), with the handler in fifth, the host in third
     * and the realm in fourth, matching the reads in case 1.
     */
    public CallbackTask(WebViewClientWrapper webViewClientWrapper, WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        this.kind = 1;
        this.first = webViewClientWrapper;
        this.second = webView;
        this.fifth = httpAuthHandler;
        this.third = host;
        this.fourth = realm;
    }

    /**
     * Pulls artwork from the package's media notification for the session token, shrinks it,
     * writes it to the cache and records the path under both artworkKey and aliasKey. If no
     * artwork is found, the save yields no path, or anything throws, markRequested records
     * artworkKey instead. In every case the outer finally removes the key from pendingArtworkKeys.
     */
    private final void cacheArtwork() {
        app.bridge.MediaSessionBridge mediaSessionBridge = (app.bridge.MediaSessionBridge) this.first;
        String packageName = (String) this.third;
        MediaSession.Token token = (MediaSession.Token) this.second;
        String artworkKey = (String) this.fourth;
        String aliasKey = (String) this.fifth;
        try {
            try {
                Set playbackStatusWords = ExternalMediaListenerService.playbackStatusWords;
                Bitmap notificationArtwork = MediaNotifications.findArtwork(mediaSessionBridge.appContext, packageName, token);
                if (notificationArtwork != null) {
                    try {
                        // The identity check below avoids recycling the same bitmap twice when
                        // downscaling returns the original, because the finally block recycles the
                        // original.
                        Bitmap scaledArtwork = app.bridge.MediaSessionBridge.downscaleArtwork(notificationArtwork);
                        String cachedPath = mediaSessionBridge.saveArtworkToCache(scaledArtwork);
                        if (scaledArtwork != notificationArtwork) {
                            scaledArtwork.recycle();
                        }
                        if (cachedPath != null) {
                            // The request time is cleared and both cache entries are written
                            // before the early return, and the outer finally still removes the
                            // pending key.
                            mediaSessionBridge.recentRequestTimes.remove(artworkKey);
                            mediaSessionBridge.artworkCache.put(artworkKey, cachedPath);
                            mediaSessionBridge.artworkCache.put(aliasKey, cachedPath);
                            // Status is pushed to Flutter only while listening and with no
                            // permission request outstanding.
                            if (mediaSessionBridge.listening && !mediaSessionBridge.permissionPending) {
                                mediaSessionBridge.pushStatus(null);
                            }
                            return;
                        }
                    } finally {
                        // This runs on every path out of the inner try, including the successful
                        // return, so the notification bitmap is released here exactly once.
                        notificationArtwork.recycle();
                    }
                }
                mediaSessionBridge.markRequested(artworkKey);
            } catch (Throwable ignored) {
                mediaSessionBridge.markRequested(artworkKey);
            }
        } finally {
            // Synchronizes on the pending set itself, so any other code that touches the set has
            // to hold the same lock.
            synchronized (mediaSessionBridge.pendingArtworkKeys) {
                mediaSessionBridge.pendingArtworkKeys.remove(artworkKey);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                WebViewClientWrapper webViewClientWrapper = (WebViewClientWrapper) this.first;
                WebView webView = (WebView) this.second;
                String realm = (String) this.third;
                String account = (String) this.fourth;
                String args = (String) this.fifth;
                // Case 0 forwards a login request to Dart only if the wrapper is still registered
                // in the instance manager; otherwise it logs a missing-instance error and sends
                // nothing. The account is not null-checked, so a null account is passed through in
                // the message list.
                PlatformViewContext platformViewContext = webViewClientWrapper.api;
                results.ResultHolder resultHolder = new results.ResultHolder(12);
                platformViewContext.getClass();
                Intrinsics.checkNotNullParameter(webView, "viewArg");
                Intrinsics.checkNotNullParameter(realm, "realmArg");
                Intrinsics.checkNotNullParameter(args, "argsArg");
                pigeon.PigeonHost pigeonHost = platformViewContext.host;
                pigeonHost.getClass();
                if (((instances.InstanceManager) pigeonHost.instanceManager).containsInstance(webViewClientWrapper)) {
                    BinaryMessenger binaryMessenger = (BinaryMessenger) pigeonHost.messenger;
                    MessageCodec<Object> codec = pigeonHost.getCodec();
                    // The list order (wrapper, view, realm, account, args) is the positional
                    // argument order the Dart handler for this channel name receives, and the
                    // reply goes to a ReplyAdapter holding a fresh ResultHolder.
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest", codec).send(CollectionsKt.listOf(new Object[]{webViewClientWrapper, webView, realm, account, args}), new ReplyAdapter(resultHolder, 2));
                    return;
                }
                errors.ErrorLogger.logError("missing-instance-error", "Callback to `WebViewClient.onReceivedLoginRequest` failed because native instance was not in the instance manager.", "");
                return;
            case 1:
                WebViewClientWrapper webViewClientWrapper2 = (WebViewClientWrapper) this.first;
                WebView webView2 = (WebView) this.second;
                HttpAuthHandler httpAuthHandler = (HttpAuthHandler) this.fifth;
                String host = (String) this.third;
                String authRealm = (String) this.fourth;
                PlatformViewContext platformViewContext2 = webViewClientWrapper2.api;
                results.ResultHolder resultHolder2 = new results.ResultHolder(12);
                platformViewContext2.getClass();
                Intrinsics.checkNotNullParameter(webView2, "webViewArg");
                Intrinsics.checkNotNullParameter(httpAuthHandler, "handlerArg");
                Intrinsics.checkNotNullParameter(host, "hostArg");
                Intrinsics.checkNotNullParameter(authRealm, "realmArg");
                pigeon.PigeonHost pigeonHost2 = platformViewContext2.host;
                pigeonHost2.getClass();
                // Uses the same registration guard as case 0, and the message carries wrapper,
                // view, handler, host and realm in that order.
                if (((instances.InstanceManager) pigeonHost2.instanceManager).containsInstance(webViewClientWrapper2)) {
                    BinaryMessenger binaryMessenger2 = (BinaryMessenger) pigeonHost2.messenger;
                    MessageCodec<Object> codec2 = pigeonHost2.getCodec();
                    new BasicMessageChannel<>(binaryMessenger2, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest", codec2).send(CollectionsKt.listOf(new Object[]{webViewClientWrapper2, webView2, httpAuthHandler, host, authRealm}), new ReplyAdapter(resultHolder2, 9));
                    return;
                }
                errors.ErrorLogger.logError("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpAuthRequest` failed because native instance was not in the instance manager.", "");
                return;
            case 2:
                cacheArtwork();
                return;
            case 3:
                app.platform2.MusicMetadataPlugin systemMusicService = (app.platform2.MusicMetadataPlugin) this.first;
                MethodChannel.Result methodResult = (MethodChannel.Result) this.second;
                String queryId = (String) this.third;
                CancellationSignal cancellationSignal = (CancellationSignal) this.fourth;
                Object queryResult = this.fifth;
                // Case 3 delivers a finished music query. The signal entry is dropped first, and a
                // reply goes out only if methodResult was still in resultSet, so a result already
                // removed from the set gets no second reply. A cancelled signal turns the reply
                // into a "cancelled" error even though a result was computed.
                systemMusicService.querySignals.remove(queryId);
                if (systemMusicService.resultSet.remove(methodResult)) {
                    if (cancellationSignal.isCanceled()) {
                        methodResult.error("cancelled", "Music query cancelled", null);
                        return;
                    } else {
                        methodResult.success(queryResult);
                        return;
                    }
                }
                return;
            case 4:
                Ref.ObjectRef readerThreadRef = (Ref.ObjectRef) this.first;
                UsbWheelPlugin usbWheelPlugin = (UsbWheelPlugin) this.second;
                Ref.ObjectRef connectionRef = (Ref.ObjectRef) this.third;
                Ref.ObjectRef interfaceRef = (Ref.ObjectRef) this.fourth;
                functions.Callable onClosed = (functions.Callable) this.fifth;
                // Case 4 closes a USB connection. It waits at most 180 ms for the reader thread to
                // end, and skips the wait when this task runs on the reader thread itself, where
                // join would only block for the full timeout.
                Object readerThread = readerThreadRef.element;
                if (readerThread != null && readerThread != Thread.currentThread()) {
                    try {
                        ((Thread) readerThreadRef.element).join(180L);
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag that the catch swallowed, so code further up
                        // can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
                // The barrier wait is skipped once disposed, and a timeout or failure here is
                // ignored so that the connection is closed regardless.
                if (!usbWheelPlugin.disposed) {
                    try {
                        // Waits up to 250 ms for the write executor to reach this task.
                        usbWheelPlugin.writeExecutor.submit(new BarrierTask(3)).get(250L, TimeUnit.MILLISECONDS);
                    } catch (Throwable ignored) {
                    }
                }
                // Closing comes after both bounded waits, so the reader and earlier queued writes
                // get a chance to finish first, and onClosed, if given, runs last.
                UsbWheelPlugin.closeConnection((UsbDeviceConnection) connectionRef.element, (UsbInterface) interfaceRef.element);
                if (onClosed != null) {
                    onClosed.call();
                    return;
                }
                return;
            default:
                UsbWheelPlugin usbWheelPlugin2 = (UsbWheelPlugin) this.first;
                Ref.LongRef connectionIdRef = (Ref.LongRef) this.second;
                UsbDevice usbDevice = (UsbDevice) this.third;
                UsbDeviceConnection usbDeviceConnection = (UsbDeviceConnection) this.fourth;
                MatchedUsbEndpoints matchedUsbEndpoints = (MatchedUsbEndpoints) this.fifth;
                // The default branch is the bulk-read loop for one connection. connectionId is
                // captured once so that the loop can tell when the plugin has moved on to a newer
                // connection.
                long connectionId = connectionIdRef.element;
                int deviceId = usbDevice.getDeviceId();
                UsbEndpoint usbEndpoint = matchedUsbEndpoints.inEndpoint;
                // Uses at least 64 bytes per packet, times 8: a 16-byte max packet gives 64*8 =
                // 512, and a 512-byte one gives 4096.
                int bufferSize = Math.max(usbEndpoint.getMaxPacketSize(), 64) * 8;
                byte[] buffer = new byte[bufferSize];
                int failures = 0;
                // Ends on dispose, on interrupt, or when the plugin's current connection id no
                // longer matches, which is checked under the plugin lock on every pass.
                while (!usbWheelPlugin2.disposed && !Thread.currentThread().isInterrupted()) {
                    synchronized (usbWheelPlugin2.lock) {
                        if (usbWheelPlugin2.connectionId != connectionId) {
                            return;
                        }
                    }
                    int bytesRead;
                    try {
                        // The 80 ms timeout keeps each pass short so the exit checks run often,
                        // and Android returns a negative count on error or timeout.
                        bytesRead = usbDeviceConnection.bulkTransfer(usbEndpoint, buffer, bufferSize, 80);
                    } catch (Throwable error) {
                        // An exception reports read_failed and disconnects only when this loop
                        // still owns the current connection, and a stale loop just exits.
                        if (!usbWheelPlugin2.disposed && usbWheelPlugin2.isCurrentConnection(connectionId)) {
                            String message = error.getMessage();
                            if (message == null) {
                                message = "Bulk IN transfer exception";
                            }
                            usbWheelPlugin2.sendError("read_failed", message);
                            usbWheelPlugin2.disconnectInternal(connectionId, null);
                            return;
                        }
                        return;
                    }
                    if (bytesRead > 0) {
                        Pair[] entries = new Pair[2];
                        // Copies only the bytes read, so the reused buffer can be refilled on the
                        // next pass without changing the data already handed to the event.
                        byte[] data = Arrays.copyOf(buffer, bytesRead);
                        Intrinsics.checkNotNullExpressionValue(data, "copyOf(...)");
                        entries[0] = new Pair("type", "data");
                        entries[1] = new Pair("bytes", data);
                        Map event = MapsKt.mapOf(entries);
                        if (usbWheelPlugin2.disposed) {
                            return;
                        }
                        // The event map is delivered on the main thread, and the disposed check
                        // just before it avoids posting after teardown.
                        usbWheelPlugin2.runOnMainThread(new r.EventCallable(usbWheelPlugin2, event, 4));
                        failures = 0;
                    } else {
                        // A zero-byte read counts as healthy and resets the failure streak.
                        if (bytesRead == 0) {
                            failures = 0;
                            continue;
                        }
                        // Negative results are tolerated three times in a row. On the fourth
                        // (failures = 4) the attachment check runs, and after a reset another four
                        // are needed before it runs again.
                        failures++;
                        if (failures < 4) {
                            continue;
                        } else {
                            // Repeated read failures: keep reading only while the device is still attached.
                            UsbManager usbManager = usbWheelPlugin2.getUsbManager();
                            if (usbManager != null && UsbWheelPlugin.isDeviceAttached(usbManager, deviceId)) {
                                failures = 0;
                                continue;
                            }
                            // With the device gone, the loop disconnects only if its connection is
                            // still current and the plugin is not disposed; otherwise it just
                            // stops.
                            if (usbWheelPlugin2.disposed || !usbWheelPlugin2.isCurrentConnection(connectionId)) {
                                return;
                            }
                            usbWheelPlugin2.disconnectInternal(connectionId, null);
                            return;
                        }
                    }
                }
                return;
        }
    }

    /**
     * General constructor, whose arguments fill the slots in the order first, second, third,
     * fourth, fifth.
     */
    public CallbackTask(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Works like the general constructor, but a String for third comes in the second parameter
     * position, so a call lists first, third, second, fourth, fifth.
     */
    public CallbackTask(Object first, String third, Object second, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
