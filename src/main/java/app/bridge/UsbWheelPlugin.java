/*
 * Bridges a Flutter app to one USB wheel device through Android USB host mode. Method calls arrive
 * in onMethodCall, and attach broadcasts arrive in onUsbAttached through a receiver registered on
 * first use; both paths check permission, then either queue a connect on connectExecutor or
 * request permission with a per-device cooldown. connectDevice opens and claims the interface,
 * installs it under lock as the live connection with a fresh connectionId and read thread, then
 * closes the previous one; disconnectInternal clears the same fields and hands the old resources
 * to a cleanup task. Connection and error events are built as maps and delivered to the Dart event
 * sink on the main thread.
 */
package app.bridge;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * USB host plugin for the wheel device.
 *
 * <p>Claims the device's vendor interface (class=0xFF, sub=0x55,
 * proto=0x01), finds its bulk IN/OUT endpoints, starts a daemon read
 * thread and reports connection state and errors as events.</p>
 *
 * <ul>
 *   <li>Connection state (usbConnection / usbInterface / outEndpoint /
 *       usbDevice / readThread / connectionId) is guarded by {@code lock}.</li>
 *   <li>{@code connectionId} is bumped every time a connection is
 *       replaced or cleared.</li>
 *   <li>Once {@code disposed} is true, entry points become no-ops.</li>
 *   <li>USB work runs off the calling thread on one of two single-thread
 *       executors:
 *       <ul>
 *         <li>{@link #connectExecutor} &mdash; connect / disconnect cleanup</li>
 *         <li>{@link #writeExecutor} &mdash; user writes</li>
 *       </ul></li>
 *   <li>If an executor cannot accept work, cleanup runs inline and writes
 *       answer {@code false}.</li>
 * </ul>
 */
public final class UsbWheelPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Returns the first listed device that passes findWheelInterface, in the map's iteration
     * order; null when the manager is null, listing throws, or nothing matches.
     */
    public static UsbDevice findAttachedWheel(UsbManager manager) {
        if (manager == null) return null;
        final Collection<UsbDevice> devices;
        try {
            devices = manager.getDeviceList().values();
        } catch (Throwable ignored) {
            return null;
        }

        for (UsbDevice device : devices) {
            if (findWheelInterface(device) != null) return device;
        }

        return null;
    }

    /**
     * Checks by id whether a remembered device is still plugged in; an exception while listing
     * counts as not attached.
     */
    public static boolean isDeviceAttached(UsbManager manager, int deviceId) {
        try {
            for (UsbDevice d : manager.getDeviceList().values()) {
                if (d.getDeviceId() == deviceId) return true;
            }
        } catch (Throwable ignored) {
            return false;
        }

        return false;
    }

    /**
     * Releases the claimed interface before closing, each in its own try so a failed release still
     * lets close run; a null connection is a no-op and a null interface skips the release.
     */
    public static void closeConnection(UsbDeviceConnection conn, UsbInterface iface) {
        if (conn == null) return;

        if (iface != null) {
            try { conn.releaseInterface(iface); } catch (Throwable ignored) {}
        }

        try { conn.close(); } catch (Throwable ignored) {}
    }

    /**
     * Prefers the trimmed product name and falls back to the system device name when it is null,
     * blank after trimming, or reading it throws.
     */
    public static String getDeviceName2(UsbDevice device) {
        String productName = null;
        try {
            String raw = device.getProductName();
            if (raw != null) {
                productName = StringsKt.trim(raw).toString();
            }
        } catch (Throwable ignored) {}

        if (productName == null || productName.length() == 0) return device.getDeviceName();

        return productName;
    }

    /**
     * From API 33 the extra is read through b_2.l; older versions use the untyped
     * getParcelableExtra.
     */
    public static UsbDevice getDeviceFromIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return (UsbDevice) io.flutter.plugin.platform.b_2.l(intent);
        } else {
            return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        }
    }

    /**
     * Only the vendor and product ids below qualify; interfaces are then scanned in order for
     * class 255, subclass 85, protocol 1 with both a bulk IN and a bulk OUT endpoint, and the
     * first such interface is returned with its endpoints, or null.
     */
    public static MatchedUsbEndpoints findWheelInterface(UsbDevice device) {
        if (device.getVendorId() != ULTRAPOD_VENDOR_ID) return null;
        if (device.getProductId() != ULTRAPOD_PRODUCT_ID) return null;

        final int ifaceCount = device.getInterfaceCount();

        for (int i = 0; i < ifaceCount; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != 255) continue;
            if (usbInterface.getInterfaceSubclass() != 85) continue;
            if (usbInterface.getInterfaceProtocol() != 1) continue;

            final int endpointCount = usbInterface.getEndpointCount();
            UsbEndpoint bulkIn = null;
            UsbEndpoint bulkOut = null;
            for (int j = 0; j < endpointCount; j++) {
                UsbEndpoint ep = usbInterface.getEndpoint(j);
                // Type 2 is the bulk transfer type, direction 128 is IN and 0 is OUT; only the
                // first endpoint of each direction is kept.
                if (ep.getType() != 2) continue;
                if (ep.getDirection() == 128 && bulkIn == null) {
                    bulkIn = ep;
                } else if (ep.getDirection() == 0 && bulkOut == null) {
                    bulkOut = ep;
                }
            }

            if (bulkIn != null && bulkOut != null) {
                return new MatchedUsbEndpoints(usbInterface, bulkIn, bulkOut);
            }

            // Interface matches but lacks a bulk IN or OUT endpoint; keep looking.
        }

        return null;
    }

    private static final int ULTRAPOD_VENDOR_ID = 12346;

    private static final int ULTRAPOD_PRODUCT_ID = 33619;

    /**
     * Action of the broadcast that carries the answer to a permission request; the receiver
     * listens for it through ACTION_USB_PERMISSION.
     */
    private static final String USB_WHEEL_PERMISSION_ACTION = "com.lordatix.ultrapod.USB_WHEEL_PERMISSION";

    private static final String TAG = "UltraPodUsbWheel";

    /**
     * Returns at once when this device already holds the live connection; otherwise queues a
     * connect when permission is granted, or asks for it with the longer connect cooldown.
     */
    public final void ensurePermission(final UsbDevice device) {
        UsbManager usbManager = getUsbManager();
        if (usbManager == null) return;

        // Only a fast path: connectDevice repeats this check under the lock, since state can
        // change before the queued task runs.
        synchronized (lock) {
            if (usbConnection != null && usbDevice != null && usbDevice.getDeviceId() == device.getDeviceId()) return;
        }

        // Do usbManager.hasPermission outside lock.
        boolean granted;
        try {
            granted = usbManager.hasPermission(device);
        } catch (Throwable e) {
            granted = false;
        }

        if (granted) {
            // Connect on connectExecutor, the same queue as disconnect cleanup.
            connectExecutor.execute(new DeviceCheckTask(this, device, 0));
        } else {
            requestPermission(usbManager, device, false);
        }
    }

    public final void disconnectInternal(final Long expectedConnectionId, final r.EventCallable onDisposedFallback) {
        // Atomically clear public state under lock; collect the old resources
        // for cleanup afterwards.
        Ref.ObjectRef oldConnRef = new Ref.ObjectRef();
        Ref.ObjectRef oldIfaceRef = new Ref.ObjectRef();
        Ref.ObjectRef oldReaderRef = new Ref.ObjectRef();
        boolean wasConnected;

        synchronized (lock) {
            // Guard: if caller passed a specific connection id and we are already
            // on a different (newer) connection, do NOT tear down that new connection.
            // expectedConnectionId == null means "unconditional" (used by the Dart
            // disconnect() call, which always wants to stop whatever is live).
            if (expectedConnectionId != null && connectionId != expectedConnectionId) {
                if (onDisposedFallback != null) {
                    onDisposedFallback.invoke();
                }

                return;
            }

            oldConnRef.element = usbConnection;
            oldIfaceRef.element = usbInterface;
            oldReaderRef.element = readThread;
            wasConnected = usbConnection != null;
            // Bumping the id makes isCurrentConnection false for the old read thread's id, which
            // is how stale work learns it was replaced.
            connectionId += 1;
            // Public state -> cleared
            usbDevice = null;
            usbConnection = null;
            usbInterface = null;
            outEndpoint = null;
            readThread = null;
            // lastPermissionDeviceId and lastPermissionRequestTime are left untouched.
        }

        // The disconnected event is sent only when a connection existed, so repeated disconnects
        // emit no duplicate events.
        if (wasConnected) sendConnectionState(false, null);

        // Do the actual cleanup off the calling thread.
        if (oldConnRef.element == null && oldIfaceRef.element == null && oldReaderRef.element == null) {
            // Nothing held; just fire the callback if any.
            if (onDisposedFallback != null) {
                onDisposedFallback.invoke();
            }

            return;
        }

        // The cleanup task receives the captured old reader, connection and interface plus the
        // callback, so it works on resources no longer reachable from the fields.
        final app.platform.CallbackTask disconnectRunnable = new app.platform.CallbackTask(oldReaderRef, this, oldConnRef, oldIfaceRef, onDisposedFallback, 4);

        // Cleanup runs on connectExecutor, the same sequential queue as connect.
        // Once disposed, it runs inline instead.
        if (disposed) {
            disconnectRunnable.run();
        } else {
            try {
                connectExecutor.execute(disconnectRunnable);
            } catch (Throwable e) {
                // Executor rejected the task; run cleanup inline.
                disconnectRunnable.run();
            }
        }
    }

    /**
     * Single thread, so connect tasks and disconnect cleanups run one after another in submission
     * order and never overlap.
     */
    public final ExecutorService connectExecutor;

    /**
     * Name and ids are filled only when connected with a non-null device; for example
     * connected=false yields deviceName, vendorId and productId all null with platform android.
     */
    public final void sendConnectionState(boolean connected, UsbDevice device) {
        String deviceName;
        if (connected) {
            if (device != null) {
                deviceName = getDeviceName2(device);
            } else {
                deviceName = null;
            }
        } else {
            deviceName = null;
        }

        Integer vendorId;
        if (connected && device != null) vendorId = device.getVendorId(); else vendorId = null;

        Integer productId;
        if (connected && device != null) productId = device.getProductId(); else productId = null;

        Map startNative = MapsKt.mapOf(new Pair[]{new Pair("type", "connection"), new Pair("connected", connected), new Pair("deviceName", deviceName), new Pair("vendorId", vendorId), new Pair("productId", productId), new Pair("platform", "android")
        });

        // Dropped once disposed, so no events reach Dart after teardown; delivery otherwise hops
        // to the main thread.
        if (disposed) return;
        runOnMainThread(new r.EventCallable(this, startNative, 4));
    }

    /**
     * Error events carry a code such as open_failed, claim_failed or permission_denied plus a
     * message, with the same disposed check and main-thread delivery as connection events.
     */
    public final void sendError(String code, String message) {
        Map startNative = MapsKt.mapOf(new Pair[]{new Pair("type", "error"), new Pair("code", code), new Pair("message", message)
        });

        if (disposed) return;
        runOnMainThread(new r.EventCallable(this, startNative, 4));
    }

    /**
     * Guards the connection fields, connectionId, receiverRegistered and the permission cooldown
     * fields.
     */
    public final Object lock;

    /**
     * Generation counter starting at 0, incremented on every connect and every disconnect, so a
     * captured value identifies exactly one connection.
     */
    public long connectionId;

    public Thread readThread;

    /**
     * Volatile because many entry points read it without holding lock.
     */
    public volatile boolean disposed;

    public boolean receiverRegistered;

    /**
     * Connect-path window: a repeat permission request for the same device within 10000 ms is
     * suppressed.
     */
    private static final int CONNECT_COOLDOWN_MS = 10000;

    /**
     * Scan-path window of 3000 ms, used when requestPermission gets forScan true.
     */
    private static final int SCAN_PROBE_COOLDOWN_MS = 3000;

    /**
     * Device id and elapsedRealtime of the last permission request; reset on a successful connect
     * or when sending the request throws.
     */
    public Integer lastPermissionDeviceId;

    public long lastPermissionRequestTime;

    public final N0.UsbReceiver usbReceiver;

    /**
     * The flag is tested and set under lock, so concurrent callers register at most once, and
     * nothing registers after dispose.
     */
    public final void registerReceiver() {
        synchronized (lock) {
            if (receiverRegistered || disposed) return;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            // From API 33 registration goes through PlatformApi.registerReceiverCompat instead of
            // the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PlatformApi.registerReceiverCompat(context, usbReceiver, filter);
            } else {
                context.registerReceiver(usbReceiver, filter);
            }

            receiverRegistered = true;
        }
    }

    /**
     * Uses the application context for system services and receivers, and creates separate
     * single-thread executors so a slow write cannot delay a connect or cleanup.
     */
    public UsbWheelPlugin(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.lock = new Object();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.writeExecutor = Executors.newSingleThreadExecutor(new util.NamedThreadFactory(5));
        this.connectExecutor = Executors.newSingleThreadExecutor(new util.NamedThreadFactory(6));
        this.usbReceiver = new N0.UsbReceiver(this, 3);
    }

    /**
     * Set by onListen and cleared by onCancel; volatile because events are produced from worker
     * threads.
     */
    public volatile EventChannel.EventSink eventSink;

    public final Activity activity;

    public final Context context;

    public final Handler mainHandler;

    /**
     * Ignores anything but USB_DEVICE_ATTACHED intents whose device passes findWheelInterface, and
     * every call after dispose; otherwise registers the receiver, then starts the permission and
     * connect path.
     */
    public final void onUsbAttached(Intent intent) {
        if (disposed || intent == null) return;
        if (!ACTION_USB_ATTACHED.equals(intent.getAction())) return;

        UsbDevice device = getDeviceFromIntent(intent);
        if (device == null) return;
        if (findWheelInterface(device) == null) return;

        registerReceiver();
        ensurePermission(device);
    }

    /**
     * Returns true if {@code connectionId} still refers to the current live
     * connection and the plugin has not been disposed.
     */
    public final boolean isCurrentConnection(long connectionId) {
        synchronized (lock) {
            return this.connectionId == connectionId && !disposed;
        }
    }

    /**
     * Returns true on success or when this device is already live; every failure sends an error
     * event and returns false, closing whatever it opened.
     */
    public final boolean connectDevice(UsbDevice device) {
        if (disposed) return false;
        UsbManager usbManager = getUsbManager();
        if (usbManager == null) return false;

        synchronized (lock) {
            if (usbConnection != null && usbDevice != null && usbDevice.getDeviceId() == device.getDeviceId())
                return true;
        }

        MatchedUsbEndpoints endpoints = findWheelInterface(device);
        if (endpoints == null) {
            sendError("endpoint_missing", "Matching Vendor interface (0xFF/0x55/0x01) with Bulk IN & OUT endpoints not found");
            return false;
        }

        UsbDeviceConnection localConnection;
        try {
            localConnection = usbManager.openDevice(device);
        } catch (Throwable e) {
            String msg = e.getMessage();
            sendError("open_failed", msg != null ? msg : "Failed to open USB device");
            return false;
        }

        if (localConnection == null) {
            sendError("open_failed", "UsbManager.openDevice returned null");
            return false;
        }

        // Forcing the claim lets Android detach a kernel driver bound to the interface, if one is.
        boolean forceClaim = true;
        boolean claimed;
        try {
            claimed = localConnection.claimInterface(endpoints.usbInterface, forceClaim);
        } catch (Throwable e) {
            closeConnection(localConnection, null);
            String msg = e.getMessage();
            sendError("claim_failed", msg != null ? msg : "Failed to claim USB interface");
            return false;
        }

        if (!claimed) {
            closeConnection(localConnection, null);
            sendError("claim_failed", "UsbDeviceConnection.claimInterface returned false");
            return false;
        }

        long myConnectionId;
        UsbDeviceConnection oldConnection;
        UsbInterface oldInterface;
        Thread oldReaderThread;
        Ref.LongRef connectIdRef = new Ref.LongRef();

        // Re-checked under the lock because dispose or another connect may have happened while
        // opening; in both cases the new connection is closed here.
        synchronized (lock) {
            if (disposed) {
                closeConnection(localConnection, endpoints.usbInterface);
                return false;
            }
            if (usbConnection != null && usbDevice != null && usbDevice.getDeviceId() == device.getDeviceId()) {
                closeConnection(localConnection, endpoints.usbInterface);
                return true;
            }

            oldConnection = usbConnection;
            oldInterface = usbInterface;
            oldReaderThread = readThread;
            // The new id goes into a LongRef handed to the read task. Example: id 3 becomes 4 and
            // the thread is named UltraPodUsbWheelRead-4.
            connectIdRef.element = connectionId += 1;

            myConnectionId = connectIdRef.element;
            usbDevice = device;
            usbConnection = localConnection;
            usbInterface = endpoints.usbInterface;
            outEndpoint = endpoints.outEndpoint;
            // Clearing the cooldown lets the next permission request go out at once.
            lastPermissionDeviceId = null;
            lastPermissionRequestTime = 0L;

            Thread thread = new Thread(new app.platform.CallbackTask(this, connectIdRef, device, localConnection, endpoints, 5), TAG + "Read-" + myConnectionId);
            // Daemon, so the reader never keeps the process alive.
            thread.setDaemon(true);
            readThread = thread;
            thread.start();
        }

        // The old connection is closed outside the lock: its reader is interrupted and given up to
        // 180 ms to exit, except when it is the current thread, which cannot join itself. An
        // interrupt during the wait is restored on this thread.
        if (oldConnection != null) {
            if (oldReaderThread != null) oldReaderThread.interrupt();
            if (oldReaderThread != null && oldReaderThread != Thread.currentThread()) {
                try {
                    oldReaderThread.join(180L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            closeConnection(oldConnection, oldInterface);
        }

        // The connected event is sent only after any old connection is closed.
        sendConnectionState(true, device);
        return true;
    }

    /**
     * Runs user writes one at a time in submission order, apart from connect work.
     */
    public final ExecutorService writeExecutor;

    /**
     * Null when the service is missing or not a UsbManager; callers treat null as no USB host
     * support.
     */
    public final UsbManager getUsbManager() {
        Object service = context.getSystemService(Context.USB_SERVICE);

        if (service instanceof UsbManager) {
            return (UsbManager) service;
        } else {
            return null;
        }
    }

    /**
     * Runs inline when already on the main looper, keeping order with the caller; otherwise posts
     * to mainHandler.
     */
    public final void runOnMainThread(Function0<Object> callable) {
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            callable.invoke();
        } else {
            mainHandler.post(new r4.MainThreadRunnable(callable, 1));
        }
    }

    /**
     * Returns true when the request was sent or suppressed by the cooldown, false only when
     * sending throws. The cooldown applies to the last requested device id only: a scan 2 s after
     * a request for that device returns true with no new prompt, at 4 s it sends again, and
     * without forScan the window is 10 s. A negative elapsed time never counts as inside the
     * window.
     */
    public final boolean requestPermission(UsbManager usbManager, UsbDevice device, boolean forScan) {
        long now = SystemClock.elapsedRealtime();
        synchronized (lock) {
            if (lastPermissionDeviceId != null && lastPermissionDeviceId == device.getDeviceId()) {
                long cooldownMs = forScan ? SCAN_PROBE_COOLDOWN_MS : CONNECT_COOLDOWN_MS;
                long elapsed = now - lastPermissionRequestTime;
                if (elapsed >= 0 && elapsed < cooldownMs) {
                    return true;
                }
            }

            lastPermissionDeviceId = device.getDeviceId();
            lastPermissionRequestTime = now;
        }

        try {
            // Limiting the intent to this package keeps the answer inside the app; FLAG_MUTABLE on
            // API 31 and later lets the system add the device and grant extras.
            Intent intent = new Intent(USB_WHEEL_PERMISSION_ACTION);
            intent.setPackage(context.getPackageName());

            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, USB_PERMISSION_REQUEST_CODE, intent, flags);
            usbManager.requestPermission(device, permissionIntent);
            return true;
        } catch (Throwable e) {
            // Clears the cooldown only if it still records this device, so a failed request does
            // not block the next attempt.
            synchronized (lock) {
                if (lastPermissionDeviceId != null && lastPermissionDeviceId == device.getDeviceId()) {
                    lastPermissionDeviceId = null;
                    lastPermissionRequestTime = 0L;
                }
            }
            String msg = e.getMessage();
            sendError("permission_denied", msg != null ? msg : "Failed to request USB permission");
            return false;
        }
    }

    /**
     * Registers the receiver and at once sends the current state so a new listener starts in sync;
     * the device is read under lock and sent outside it.
     */
    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
        if (!disposed) {
            registerReceiver();
            UsbDevice currentDevice;
            boolean connected;
            synchronized (lock) {
                currentDevice = usbConnection != null ? usbDevice : null;
                connected = currentDevice != null;
            }
            sendConnectionState(connected, currentDevice);
        }
    }

    @Override
    public final void onCancel(Object arguments) {
        // Only the sink is dropped; the receiver and any connection stay as they are.
        eventSink = null;
    }

    private static final String ACTION_USB_PERMISSION = USB_WHEEL_PERMISSION_ACTION;

    private static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";

    /**
     * Request code of the permission PendingIntent; with FLAG_UPDATE_CURRENT, repeated requests
     * update one PendingIntent.
     */
    private static final int USB_PERMISSION_REQUEST_CODE = 33619;

    /**
     * The four live-connection fields are set together in connectDevice and cleared together in
     * disconnectInternal, under lock; usbConnection non-null means connected.
     */
    public UsbInterface usbInterface;

    public UsbEndpoint outEndpoint;

    public UsbDeviceConnection usbConnection;

    public UsbDevice usbDevice;

    /**
     * Dispatches on the method name's hash, then confirms with equals; after dispose every call
     * answers with a disposed error.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (disposed) {
            result.error("disposed", "UsbWheelPlugin has been disposed", null);
            return;
        }

        // A null method hashes to 0 and reaches result.notImplemented(). A hash match with a different name
        // also breaks there.
        String start = call.method;

        switch (start != null ? start.hashCode() : 0) {
            case -2083417744:
                if (!start.equals("scanAndConnect")) break;
                // Checks host support, keeps a live connection whose device is still plugged in,
                // drops one whose device is gone, then finds a wheel and either connects or
                // requests permission.
                registerReceiver();
                UsbManager usbManager = getUsbManager();

                boolean supported;
                try {
                    // Support needs both the USB host feature and a UsbManager; if the feature
                    // query throws, the manager alone decides.
                    supported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST) && getUsbManager() != null;
                } catch (Throwable e) {
                    supported = getUsbManager() != null;
                }

                if (!supported || usbManager == null) {
                    sendError("unsupported", "USB Host mode is not supported on this device");
                    result.success(false);

                    return;
                }

                UsbDevice attachedDeviceSnapshot = null;
                long connectionIdSnapshot = 0;
                synchronized (lock) {
                    if (usbConnection != null) {
                        attachedDeviceSnapshot = usbDevice;
                    }

                    connectionIdSnapshot = connectionId;
                }

                if (attachedDeviceSnapshot != null) {
                    if (isDeviceAttached(usbManager, attachedDeviceSnapshot.getDeviceId())) {
                        sendConnectionState(true, attachedDeviceSnapshot);
                        result.success(true);
                        return;
                    }

                    // Passing the snapshot id leaves intact any connection created after the
                    // snapshot.
                    disconnectInternal(connectionIdSnapshot, null);
                }

                final UsbDevice device = findAttachedWheel(usbManager);
                if (device == null) {
                    result.success(false);
                    return;
                }

                boolean alreadyGranted;
                try {
                    alreadyGranted = usbManager.hasPermission(device);
                } catch (Throwable e) {
                    alreadyGranted = false;
                }

                if (alreadyGranted) {
                    final MethodChannel.Result r2 = result;
                    // The result is passed to the connect task and is not answered here.
                    connectExecutor.execute(new BitmapCacheTask(this, device, r2, 8));
                } else {
                    // Answers true when the prompt was sent or suppressed by the scan cooldown,
                    // not when permission is granted.
                    result.success(requestPermission(usbManager, device, true));
                }

                return;
            case 113399775:
                if (!start.equals("write")) break;

                Object arg;
                byte[] data;
                // Accepts a byte array, a map whose bytes entry is one, or a list of numbers; each
                // number is narrowed with byteValue, so 255 becomes -1 and 256 becomes 0, and any
                // non-number element rejects the whole list.
                arg = call.arguments;

                if (arg instanceof byte[]) {
                    data = (byte[]) arg;
                } else {
                    Object rawBytes;
                    if (arg instanceof Map) rawBytes = ((Map) arg).get("bytes"); else rawBytes = arg;
                    if (rawBytes instanceof byte[]) {
                        data = (byte[]) rawBytes;
                    } else if (rawBytes instanceof List) {
                        List rawList = (List) rawBytes;
                        byte[] b2 = new byte[rawList.size()];
                        data = b2;
                        for (int i = 0; i < rawList.size(); i++) {
                            Object o = rawList.get(i);
                            Number num = o instanceof Number ? (Number) o : null;
                            if (num == null) {
                                data = null;
                                break;
                            }
                            b2[i] = num.byteValue();
                        }
                    } else {
                        data = null;
                    }
                }

                if (data == null) {
                    String str = "Expected Uint8List/ByteArray or Map with 'bytes'";
                    result.error("invalid_arguments", str, null);
                    return;
                }
                // Empty writes succeed without touching the executor.
                if (data.length == 0) {
                    result.success(true);
                    return;
                }
                if (disposed) {
                    result.success(false);
                    return;
                }
                try {
                    final byte[] data2 = data;
                    final MethodChannel.Result r3 = result;
                    // The write task gets the result; if the executor refuses the task, the call
                    // answers false.
                    writeExecutor.execute(new BitmapCacheTask(this, data2, r3, 7));
                } catch (Throwable e) {
                    result.success(false);
                }

                return;
            case 530405532:
                if (!start.equals("disconnect")) break;

                final MethodChannel.Result disconnectResult = result;
                // Unconditional disconnect; the result travels inside the callback, which runs
                // inline when nothing was held or the disconnect is skipped.
                disconnectInternal(null, new r.EventCallable(this, disconnectResult, 5));
                return;
            case 803533544:
                if (!start.equals("getStatus")) break;

                // Connected reports the live device with hasPermission true; otherwise reports the
                // first attached wheel, if any, with its permission state. A null usbManager is
                // handled by findAttachedWheel.
                usbManager = getUsbManager();
                UsbDevice attachedDeviceForStatus;
                synchronized (lock) {
                    attachedDeviceForStatus = usbConnection != null ? usbDevice : null;
                }

                Map statusMap;
                if (attachedDeviceForStatus != null) {
                    statusMap = MapsKt.mapOf(new Pair[]{new Pair("connected", Boolean.TRUE), new Pair("deviceName", getDeviceName2(attachedDeviceForStatus)), new Pair("vendorId", Integer.valueOf(attachedDeviceForStatus.getVendorId())), new Pair("productId", Integer.valueOf(attachedDeviceForStatus.getProductId())), new Pair("platform", "android"), new Pair("hasPermission", Boolean.TRUE)
                    });
                } else {
                    UsbDevice foundDevice = findAttachedWheel(usbManager);
                    boolean hasPermission = false;
                    if (foundDevice != null && usbManager != null) {
                        try {
                            hasPermission = usbManager.hasPermission(foundDevice);
                        } catch (Throwable e) {
                            hasPermission = false;
                        }
                    }

                    String deviceName;
                    if (foundDevice != null) deviceName = getDeviceName2(foundDevice); else deviceName = null;

                    Integer vendor = null;
                    Integer product = null;
                    if (foundDevice != null) vendor = Integer.valueOf(foundDevice.getVendorId());
                    if (foundDevice != null) product = Integer.valueOf(foundDevice.getProductId());

                    statusMap = MapsKt.mapOf(new Pair[]{new Pair("connected", Boolean.FALSE), new Pair("deviceName", deviceName), new Pair("vendorId", vendor), new Pair("productId", product), new Pair("platform", "android"), new Pair("hasPermission", Boolean.valueOf(hasPermission))
                    });
                }
                result.success(statusMap);
                return;
            default:
                break;
        }
        result.notImplemented();
    }

}
