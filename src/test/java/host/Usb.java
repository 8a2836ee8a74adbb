/*
 * Replays the script's USB lines against Robolectric: step turns each line into a device attach, a
 * bulk IN report, a permission answer or a detach, and report prints what the app did in return.
 * The nested shadows share static state with step. Permissions holds the app's newest permission
 * request. Transfers keeps the queue of reports waiting for the app's reader, the queue of bulk
 * OUT writes, and the counter and thread that show a report was taken. A new Usb resets that
 * state, so it is made before the app starts, and report is called after each line to drain the
 * writes.
 */
package host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * USB devices on the host's USB port, through Robolectric's UsbManager shadow. The system side
 * sends the attach and detach broadcasts; a device's bulk IN reports and the app's bulk OUT writes
 * go through {@link Transfers}, which stands in for the platform's bulk transfers.
 *
 * <ul>
 * <li>{@code {"usb": "attach", "permission": true}}: a device is plugged in (and the phone turns
 * USB host mode on); without more fields it is the click wheel: vendor 0x303a, product 0x8353, one
 * interface 0xff/0x55/0x01 with a bulk IN and a bulk OUT endpoint of 64 bytes. "name" (the device
 * path), "vendor", "product", "productName" and "interfaces": [{"class", "subclass", "protocol",
 * "endpoints": ["bulk-in", "bulk-out", "interrupt-in", ...]}] describe another device. With
 * "permission" false the app has no permission for it yet. Prints {@code usb attached NAME
 * VVVV:PPPP}.</li>
 * <li>{@code {"usb": "report", "bytes": [N, ...]}}: the device sends a report on its bulk IN
 * endpoint. Prints {@code usb in [N, ...]} once the app has read it, or {@code usb in unread} when
 * no reader took it.</li>
 * <li>{@code {"usb": "permission", "granted": true}}: the user answers the app's last permission
 * request (printed as {@code usb permission requested NAME} after the line that made it); the
 * system sends the app's permission broadcast with the device and the answer.</li>
 * <li>{@code {"usb": "detach", "name": NAME}}: the device is pulled out. Prints {@code usb detached
 * NAME}.</li>
 * </ul>
 * After each script line, every bulk OUT write the app made prints as {@code usb out [N, ...]}.
 */
final class Usb {
    /**
     * The default device path; DeviceIds gives it the id 1 * 1000 + 2 = 1002.
     */
    static final String WHEEL = "/dev/bus/usb/001/002";
    /**
     * Upper bound, in milliseconds, both for waiting on a reader to take a report and for one
     * settle.
     */
    private static final long WAIT_MS = 2000;
    /**
     * Attached devices by path, in attach order; a second attach with the same path replaces the
     * entry, and detach looks devices up here.
     */
    private final Map<String, UsbDevice> attached = new LinkedHashMap<>();

    Usb() {
        // The shadows' state is static and outlives an earlier run, so this drops queued reports
        // and writes and bumps the generation that older connections check.
        Transfers.reset();
        // Without this, a request left from before could be answered by this run's permission
        // line.
        Permissions.last = null;
    }

    /** Plays a USB line; false when the line is of another kind. */
    boolean step(JSONObject command, Activity activity, PrintStream out) throws Exception {
        if (!command.has("usb")) return false;
        UsbManager manager = activity.getApplicationContext().getSystemService(UsbManager.class);
        switch (command.getString("usb")) {
            case "attach": {
                UsbDevice device = device(command);
                // Host mode is switched on before the device appears, for code that checks the
                // feature when it hears of the device.
                Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
                // The flag, true when absent, is the permission the manager reports for this
                // device from now on.
                Shadows.shadowOf(manager).addOrUpdateUsbDevice(device, command.optBoolean("permission", true));
                attached.put(device.getDeviceName(), device);
                out.println("usb attached " + device.getDeviceName() + " "
                        + String.format("%04x:%04x", device.getVendorId(), device.getProductId()));
                // Sent only after the shadow lists the device, so the manager already returns it
                // when the app handles the broadcast.
                broadcast(activity, UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
                break;
            }
            case "report": {
                JSONArray values = command.getJSONArray("bytes");
                byte[] report = new byte[values.length()];
                // The cast keeps the low eight bits: 255 becomes -1 and 256 becomes 0, and list
                // prints -1 back as 255.
                for (int i = 0; i < report.length; i++) report[i] = (byte) values.getInt(i);
                // The count before queueing; any later increment means a reader took a report
                // after this one was offered.
                int taken = Transfers.taken.get();
                Transfers.reports.add(report);
                // The reader polls in 80 ms turns; a report that no reader takes within the wait is unread.
                long end = System.currentTimeMillis() + WAIT_MS;
                while (Transfers.taken.get() == taken && System.currentTimeMillis() < end) Thread.sleep(5);
                // Removal succeeds only if this very array is still queued, since arrays compare
                // by identity; then no reader took it, and it is dropped rather than left for a
                // later read.
                if (Transfers.reports.remove(report)) {
                    out.println("usb in unread");
                } else {
                    // The reader may still be posting what it read, so the main looper runs until
                    // busy clears before the line prints.
                    settle();
                    out.println("usb in " + list(report));
                }
                break;
            }
            case "permission": {
                Permissions.Request request = Permissions.last;
                if (request == null) throw new IllegalArgumentException("The app has not asked for a USB permission");
                // Cleared before answering, so a second permission line without a new request
                // throws.
                Permissions.last = null;
                boolean granted = command.optBoolean("granted", true);
                // The grant is stored before the pending intent fires, so the app sees the
                // permission while handling the answer; a denial leaves the manager's record as it
                // was.
                if (granted) Shadows.shadowOf(manager).addOrUpdateUsbDevice(request.device, true);
                out.println("usb permission " + (granted ? "granted " : "denied ") + request.device.getDeviceName());
                Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, request.device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
                // The answer goes in as the fill-in intent, whose extras the platform adds to the
                // app's own pending intent.
                request.intent.send(activity, 0, answer);
                break;
            }
            case "detach": {
                // Removed first, so a second detach of the same path throws; the path defaults to
                // the wheel.
                UsbDevice device = attached.remove(command.optString("name", WHEEL));
                if (device == null) throw new IllegalArgumentException("No USB device attached as " + command.optString("name", WHEEL));
                Shadows.shadowOf(manager).removeUsbDevice(device);
                out.println("usb detached " + device.getDeviceName());
                broadcast(activity, UsbManager.ACTION_USB_DEVICE_DETACHED, device);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown usb line " + command);
        }
        // Every kind of line settles, so work that the broadcast or answer started is done before
        // report prints.
        settle();
        return true;
    }

    /** Prints the permission requests and bulk OUT writes the app made since the last report. */
    void report(PrintStream out) {
        Permissions.Request request = Permissions.last;
        // The request stays in last until a permission line answers it; the flag keeps it from
        // printing again after every later line.
        if (request != null && !request.printed) {
            request.printed = true;
            out.println("usb permission requested " + request.device.getDeviceName());
        }
        // Drains the queue in write order; poll returns null once it is empty, which ends the
        // loop.
        for (byte[] written = Transfers.written.poll(); written != null; written = Transfers.written.poll()) {
            out.println("usb out " + list(written));
        }
    }

    // The system's broadcast of a device change, with the device as its extra.
    private static void broadcast(Context context, String action, UsbDevice device) {
        Intent intent = new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }

    // Runs the main looper until the app's USB work for the line is done: connects and teardowns on
    // its connect queue, writes, and a report taken by a reader that has not posted it yet.
    private static void settle() throws InterruptedException {
        // Each turn idles the main looper, then sleeps 10 ms so background threads can run, and
        // stops once busy is false or WAIT_MS has passed; the last idle runs whatever those
        // threads posted during the final sleep.
        long end = System.currentTimeMillis() + WAIT_MS;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (!busy()) break;
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True while the reader that took the last report has not come back for the next one, or while
     * a thread named with either prefix is alive and not parked in WAITING. A running thread or
     * one in TIMED_WAITING counts as busy; one blocked without a timeout does not.
     */
    private static boolean busy() {
        Thread reader = Transfers.delivering;
        if (reader != null && reader.isAlive()) return true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            boolean queue = name.startsWith("UltraPodUsbWheelConnect") || name.startsWith("UltraPodUsbWheelWrite");
            if (queue && thread.isAlive() && thread.getState() != Thread.State.WAITING) return true;
        }
        return false;
    }

    /**
     * Builds the device from the line: each interface gets its index as id and alternate setting
     * 0, and each endpoint gets its kind, its direction and a 64-byte packet size.
     */
    private static UsbDevice device(JSONObject spec) throws Exception {
        JSONArray interfaces = spec.optJSONArray("interfaces");
        if (interfaces == null) {
            interfaces = new JSONArray().put(new JSONObject().put("class", 255).put("subclass", 85).put("protocol", 1)
                    .put("endpoints", new JSONArray().put("bulk-in").put("bulk-out")));
        }
        Parcelable[] ifaces = new Parcelable[interfaces.length()];
        for (int i = 0; i < ifaces.length; i++) {
            JSONObject s = interfaces.getJSONObject(i);
            UsbInterface iface = new UsbInterface(i, 0, null, s.getInt("class"), s.getInt("subclass"), s.getInt("protocol"));
            JSONArray kinds = s.getJSONArray("endpoints");
            Parcelable[] endpoints = new Parcelable[kinds.length()];
            for (int e = 0; e < endpoints.length; e++) {
                // A kind is split at the hyphen: a first part other than bulk or interrupt gives
                // isochronous, a second part other than in gives OUT, and a kind without a hyphen
                // throws.
                String[] kind = kinds.getString(e).split("-");
                int type = kind[0].equals("bulk") ? UsbConstants.USB_ENDPOINT_XFER_BULK
                        : kind[0].equals("interrupt") ? UsbConstants.USB_ENDPOINT_XFER_INT : UsbConstants.USB_ENDPOINT_XFER_ISOC;
                int direction = kind[1].equals("in") ? UsbConstants.USB_DIR_IN : UsbConstants.USB_DIR_OUT;
                // Endpoint numbers follow list order from 1, with the direction bit on top:
                // bulk-in first becomes USB_DIR_IN | 1, and bulk-out second becomes 2.
                endpoints[e] = new UsbEndpoint(direction | (e + 1), type, 64, 0);
            }
            iface.setEndpoints(endpoints);
            ifaces[i] = iface;
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(ifaces);
        // Vendor, product and product name fall back to the wheel's; the serial is "0001" both
        // here and from the serial reader.
        return new UsbDevice.Builder(spec.optString("name", WHEEL), spec.optInt("vendor", 0x303a), spec.optInt("product", 0x8353),
                0, 0, 0, "Espressif", spec.optString("productName", "Click Wheel"), "1.00",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    private static String list(byte[] bytes) {
        List<Integer> values = new ArrayList<>();
        // Masking prints bytes as 0 to 255, so a report byte of (byte) 200 prints as 200 and not
        // -56.
        for (byte b : bytes) values.add(b & 0xff);
        return values.toString();
    }

    /**
     * Stands in for the platform's native device ids, which Robolectric leaves at 0: as in libusbhost,
     * "/dev/bus/usb/BBB/DDD" has the id BBB * 1000 + DDD.
     */
    @Implements(UsbDevice.class)
    public static class DeviceIds {
        @Implementation
        protected static int native_get_device_id(String name) {
            // Takes the last two path segments: "/dev/bus/usb/001/002" gives 1 * 1000 + 2 = 1002;
            // a name without two numeric last segments throws.
            String[] parts = name.split("/");
            return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
        }

        @Implementation
        protected static String native_get_device_name(int id) {
            // The inverse: 1002 gives bus 1 and device 2, formatted as "/dev/bus/usb/001/002"; ids
            // round-trip only for device numbers under 1000.
            return String.format("/dev/bus/usb/%03d/%03d", id / 1000, id % 1000);
        }
    }

    /** The system's permission dialog: remembers the app's last request until a script line answers it. */
    @Implements(UsbManager.class)
    public static class Permissions extends ShadowUsbManager {
        static final class Request {
            final UsbDevice device;
            final PendingIntent intent;
            /**
             * Set by report once the request has been printed.
             */
            boolean printed;

            Request(UsbDevice device, PendingIntent intent) {
                this.device = device;
                this.intent = intent;
            }
        }

        /**
         * Volatile so that a request made on an app thread is seen by the script thread in step
         * and report.
         */
        static volatile Request last;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) {
            // A new request replaces any unanswered one, so only the newest can be answered.
            last = new Request(device, intent);
        }
    }

    /**
     * Stands in for the platform's bulk transfers, which Robolectric only writes to a pipe: an IN
     * transfer takes the device's next report (waiting at most the timeout, then -1 as the
     * platform's timeout gives), an OUT transfer is taken by the device whole.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Transfers extends ShadowUsbDeviceConnection {
        /**
         * Both queues are static, shared by every connection shadow and by Usb.
         */
        static final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();
        static final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        // The reader that took the last report, until it comes back for the next one.
        static volatile Thread delivering;
        /**
         * Counts reports handed to readers; step compares it before and after offering a report.
         */
        static final java.util.concurrent.atomic.AtomicInteger taken = new java.util.concurrent.atomic.AtomicInteger();

        // Connections opened before the last reset (by an earlier run's app) read nothing.
        static volatile int generation;
        /**
         * Captured when the connection is made; a later reset moves generation past it.
         */
        private final int opened = generation;

        static void reset() {
            generation++;
            reports.clear();
            written.clear();
            delivering = null;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The four-argument form reads into, or writes from, the buffer's start.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // An OUT write copies just the requested range, is never refused and never waits,
                // and reports every byte as sent.
                written.add(Arrays.copyOfRange(buffer, offset, offset + length));
                return length;
            }
            // A reader coming back for more has finished with its last report, so busy stops
            // counting it.
            if (delivering == Thread.currentThread()) delivering = null;
            byte[] report;
            try {
                if (opened != generation) {
                    // Older connections wait out the timeout, at least 1 ms so a zero timeout
                    // doesn't spin, then report nothing.
                    Thread.sleep(Math.max(timeout, 1));
                    return -1;
                }
                // A timeout of zero or less waits without limit.
                report = reports.poll(timeout <= 0 ? Long.MAX_VALUE : timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the reader's own loop can see it.
                Thread.currentThread().interrupt();
                return -1;
            }
            if (report == null) return -1;
            // A report longer than the buffer is cut: 70 bytes into a 64-byte read returns 64 and
            // drops the last 6.
            int n = Math.min(report.length, length);
            System.arraycopy(report, 0, buffer, offset, n);
            // The reader is recorded before the count moves, so when step sees the new count, busy
            // already sees the reader.
            delivering = Thread.currentThread();
            taken.incrementAndGet();
            return n;
        }
    }
}
