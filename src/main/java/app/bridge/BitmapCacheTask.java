/*
 * Carries queued work for two plugins in one Runnable. run casts first, second and third to the
 * types that kind expects and calls into MediaSessionBridge, UsbWheelPlugin or an event sink. The
 * USB kinds never answer on the executor thread; answer posts the boolean through the plugin's
 * main handler. Slots of the wrong type fail with ClassCastException.
 */
package app.bridge;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * Work that a plugin queues on one of its executors; {@code kind} selects it and the three slots
 * hold its arguments. Kind 1 (bridge, bitmap, fingerprint): caches a media session's embedded
 * artwork as a file (MediaSessionBridge). Kind 7 (plugin, bytes, result): a bulk OUT write to the USB wheel. Kind 8
 * (plugin, device, result): connects the USB wheel. Both answer whether they succeeded, on the main
 * thread. Kind 13 (tracker, sink, state): sends a recorder state's id to the sink
 * (StateTracker).
 */
public final class BitmapCacheTask implements Runnable {
    /** A bulk OUT write waits at most this long. */
    private static final int WRITE_TIMEOUT_MS = 1000;

    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public BitmapCacheTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // (bridge, bitmap copy, fingerprint): a session's embedded artwork becomes a cache
                // file under its fingerprint; the copy is recycled and the fingerprint unpended.
                MediaSessionBridge bridge = (MediaSessionBridge) first;
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) second;
                String fingerprint = (String) third;
                try {
                    // Follows the same store-or-mark path and pending-key release as
                    // ArtworkFetchTask.run.
                    if (!ArtworkFetchTask.store(bridge, fingerprint, bitmap)) bridge.markRequested(fingerprint);
                } catch (Throwable e) {
                    bridge.markRequested(fingerprint);
                } finally {
                    synchronized (bridge.pendingArtworkKeys) {
                        bridge.pendingArtworkKeys.remove(fingerprint);
                    }
                }
                return;
            }
            case 7: {
                UsbWheelPlugin plugin = (UsbWheelPlugin) first;
                byte[] data = (byte[]) second;
                MethodChannel.Result result = (MethodChannel.Result) third;
                UsbDeviceConnection connection;
                UsbEndpoint out;
                // The connection and the endpoint are read together under the plugin's lock, so
                // both belong to the same connection; the transfer itself runs without the lock.
                synchronized (plugin.lock) {
                    connection = plugin.usbConnection;
                    out = plugin.outEndpoint;
                }
                boolean written = false;
                // No connection, no OUT endpoint or a disposed plugin answers false without
                // writing anything.
                if (connection != null && out != null && !plugin.disposed) {
                    try {
                        // bulkTransfer returns the number of bytes sent or a negative value, so
                        // only a full write counts. For example, 64 of 64 bytes gives true, and a
                        // failure after the 1000 ms timeout gives false.
                        written = connection.bulkTransfer(out, data, data.length, WRITE_TIMEOUT_MS) == data.length;
                    } catch (Throwable ignored) {
                        written = false;
                    }
                }
                answer(plugin, result, written);
                return;
            }
            case 8: {
                UsbWheelPlugin plugin = (UsbWheelPlugin) first;
                UsbDevice device = (UsbDevice) second;
                MethodChannel.Result result = (MethodChannel.Result) third;
                // connectDevice runs on this executor thread, and only its boolean answer goes to
                // the main thread.
                answer(plugin, result, plugin.connectDevice(device));
                return;
            }
            case 13: {
                // (StateTracker, sink read at the change, state): runs on the main thread.
                EventChannel.EventSink sink = (EventChannel.EventSink) second;
                if (sink != null) sink.success(((state.State) third).id);
                return;
            }
            default:
                // An unknown kind throws on the executor thread and answers nothing.
                throw new IllegalStateException("No task of kind " + kind);
        }
    }

    private static void answer(UsbWheelPlugin plugin, MethodChannel.Result result, boolean value) {
        // The result is posted, so the Flutter result is answered on the main thread whichever
        // executor ran the task.
        plugin.mainHandler.post(() -> result.success(value));
    }
}
