/*
 * Answers a Flutter method channel and feeds an event channel with snapshots of connected
 * Bluetooth audio outputs. buildSnapshot reads the Bluetooth adapter state and the AudioManager's
 * output devices and turns them into plain maps. getSnapshot returns a snapshot, while
 * startObserving, requestPermission and onListen also post one to the event sink through the
 * main-thread handler. startObserving registers deviceCallback with AudioManager and stopObserving
 * unregisters it, and the observing flag keeps the two paired. Discovery and connection calls
 * reply false, and the settings-related calls open the system Bluetooth settings screen.
 */
package app.bridge;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import callbacks.AudioDeviceListener;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothAudioPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public final Activity activity;
    /**
     * Main-looper handler: snapshot emissions are posted to it and deviceCallback is registered
     * with it, so both run on the main thread.
     */
    public final Handler handler;
    /**
     * Set by onListen and cleared by onCancel; each emission reads it at that moment and skips
     * posting when it is null.
     */
    public EventChannel.EventSink eventSink;
    /**
     * Read only in onListen: while it is false and observing is on, a newly attached listener
     * receives a snapshot straight away.
     */
    public boolean observerReady;
    /**
     * Keeps registration balanced: startObserving registers deviceCallback only when this is
     * false, and stopObserving unregisters only when it is true.
     */
    public boolean observing;
    public final AudioDeviceListener deviceCallback = new AudioDeviceListener(this, 4);

    public BluetoothAudioPlugin(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Picks a category from keyword substrings in the lower-cased name, checked in the order car,
     * speaker, wearable, with headset as the default. The order decides overlaps: "JBL Car Kit"
     * contains both "car" and "jbl" and is returned as "car".
     */
    public static String classifyDevice(int type, String name) {
        String lowerCase = name.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (StringsKt.contains(lowerCase, "car", false) || StringsKt.contains(lowerCase, "auto", false) || StringsKt.contains(lowerCase, "bmw", false) || StringsKt.contains(lowerCase, "tesla", false) || StringsKt.contains(lowerCase, "byd", false) || StringsKt.contains(lowerCase, "nio", false) || StringsKt.contains(lowerCase, "\u8f66\u8f7d", false) || StringsKt.contains(lowerCase, "\u8f66\u673a", false) || StringsKt.contains(lowerCase, "hicar", false)) {
            return "car";
        }
        // Besides the keywords, device type 27 counts as a speaker on API 31 and later. The
        // default name "Bluetooth Audio" matches no keyword, so it ends as "headset" unless that
        // type applies.
        if (Build.VERSION.SDK_INT >= 31 && type == 27 || StringsKt.contains(lowerCase, "sound", false) || StringsKt.contains(lowerCase, "speaker", false) || StringsKt.contains(lowerCase, "marshall", false) || StringsKt.contains(lowerCase, "bose", false) || StringsKt.contains(lowerCase, "jbl", false) || StringsKt.contains(lowerCase, "sonos", false) || StringsKt.contains(lowerCase, "\u97f3\u7bb1", false) || StringsKt.contains(lowerCase, "\u97f3\u54cd", false)) {
            return "speaker";
        }
        if (StringsKt.contains(lowerCase, "watch", false) || StringsKt.contains(lowerCase, "band", false) || StringsKt.contains(lowerCase, "\u624b\u8868", false) || StringsKt.contains(lowerCase, "\u624b\u73af", false)) {
            return "wearable";
        }
        return "headset";
    }

    /**
     * Builds the map sent over both channels. Failures in the service and device lookups are
     * swallowed, so a missing service or a throwing call yields fewer devices or a disabled
     * adapter instead of an error to Flutter.
     */
    public final Map buildSnapshot() {
        List profiles;
        boolean enabled = false;
        try {
            Object systemService = this.activity.getSystemService("bluetooth");
            BluetoothAdapter adapter = null;
            BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
            if (bluetoothManager != null) {
                adapter = bluetoothManager.getAdapter();
            }
            // enabled stays false when the Bluetooth service, its adapter or the call fails; it is
            // later combined with the device list.
            if (adapter != null && adapter.isEnabled()) {
                enabled = true;
            }
        } catch (Throwable unused) {
        }
        ArrayList arrayList = new ArrayList();
        String activeName = "";
        boolean activeIsBluetooth = false;
        try {
            Object systemService2 = this.activity.getSystemService("audio");
            AudioManager audioManager = systemService2 instanceof AudioManager ? (AudioManager) systemService2 : null;
            AudioDeviceInfo[] devices = audioManager != null ? audioManager.getDevices(2) : null;
            if (devices == null) {
                devices = new AudioDeviceInfo[0];
            }
            // Addresses already seen; LinkedHashSet.add returns false for a repeat, which drops
            // later devices with the same address.
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            for (AudioDeviceInfo dev : devices) {
                try {
                    int type = dev.getType();
                    String name;
                    // Types 7 and 8 are accepted on every API level, and types 26 and 27 only on
                    // API 31 and later; any other output is skipped without an entry.
                    if (type == 7 || type == 8 || Build.VERSION.SDK_INT >= 31 && (type == 26 || type == 27)) {
                        CharSequence productName = dev.getProductName();
                        String productText = productName != null ? productName.toString() : null;
                        name = productText != null ? StringsKt.trim(productText).toString() : null;
                        if (name == null) {
                            name = "";
                        }
                        if (name.length() == 0) {
                            name = "Bluetooth Audio";
                        }
                        // getAddress is only called on API 28 and later; earlier releases start
                        // from an empty address.
                        String address = Build.VERSION.SDK_INT >= 28 ? dev.getAddress() : "";
                        if (address == null) {
                            address = "";
                        }
                        // An empty or all-zero address is replaced by an id-based key. For
                        // example, id 12 with the default name gives "bt_12_Bluetooth Audio", so
                        // such devices still get distinct deviceIds when their ids differ.
                        if (address.length() == 0 || address.equals("00:00:00:00:00:00")) {
                            address = "bt_" + dev.getId() + "_" + name;
                        }
                        // Two outputs reporting the same address, say one of type 7 and one of
                        // type 8, produce a single entry from whichever the platform lists first.
                        if (!linkedHashSet.add(address)) {
                            continue;
                        }
                        int type2 = dev.getType();
                        // Type 7 is tagged "HFP", type 8 "A2DP", and the remaining accepted types
                        // 26 and 27 "BLE Audio".
                        if (type2 == 7) {
                            profiles = app.compat.Q_2.b("HFP");
                        } else if (type2 != 8) {
                            profiles = app.compat.Q_2.b("BLE Audio");
                        } else {
                            profiles = app.compat.Q_2.b("A2DP");
                        }
                        // The first accepted device becomes the active output name; later devices
                        // never replace it.
                        if (activeName.length() == 0) {
                            activeName = name;
                            activeIsBluetooth = true;
                        }
                        // Battery fields are always -1 and connected and paired always true here;
                        // playingA2dp is true only for type 8.
                        arrayList.add(MapsKt.mapOf(new Pair[]{new Pair("deviceId", (Object) address), new Pair("name", (Object) name), new Pair("category", (Object) BluetoothAudioPlugin.classifyDevice(dev.getType(), name)), new Pair("connected", (Object) true), new Pair("paired", (Object) true), new Pair("playingA2dp", (Object) (dev.getType() == 8)), new Pair("profiles", (Object) profiles), new Pair("batteryLevel", (Object) (-1)), new Pair("leftBatteryLevel", (Object) (-1)), new Pair("rightBatteryLevel", (Object) (-1)), new Pair("caseBatteryLevel", (Object) (-1))}));
                    }
                } catch (Throwable unused2) {
                    // An exception on one device stops the scan, keeping the entries already
                    // added.
                    break;
                }
            }
        } catch (Throwable unused3) {
        }
        // bluetoothEnabled is true when the adapter reports enabled or at least one device was
        // found, and bluetoothState is "off" only when both fail. An unreadable adapter with one
        // listed device still reports "on". supported and permissionGranted are fixed true, and
        // the paired and discovered lists are always empty.
        return MapsKt.mapOf(new Pair[]{new Pair("supported", (Object) true), new Pair("platform", (Object) "android"), new Pair("permissionGranted", (Object) true), new Pair("bluetoothEnabled", Boolean.valueOf(enabled || !arrayList.isEmpty())), new Pair("bluetoothState", (Object) (!enabled && arrayList.isEmpty() ? "off" : "on")), new Pair("discovering", (Object) false), new Pair("activeOutputName", (Object) activeName), new Pair("activeOutputIsBluetooth", (Object) activeIsBluetooth), new Pair("connectedDevices", (Object) arrayList), new Pair("pairedDevices", (Object) CollectionsKt.emptyList()), new Pair("discoveredDevices", (Object) CollectionsKt.emptyList())});
    }

    /**
     * The sink is stored first so that the snapshot posted below, and later emissions, reach this
     * listener. The immediate snapshot is sent only while observing is on and observerReady is
     * false.
     */
    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
        if (this.observing && !this.observerReady) {
            Map buildSnapshot = buildSnapshot();
            EventChannel.EventSink eventSink2 = this.eventSink;
            if (eventSink2 != null) {
                handler.post(new EmitSnapshotRunnable(this, eventSink2, buildSnapshot, 0));
            }
        }
    }

    @Override
    public final void onCancel(Object obj) {
        // After this, emissions skip posting until onListen supplies a new sink; observing and the
        // device callback are left as they are.
        this.eventSink = null;
    }

    /**
     * Dispatches on the method name; both the hash and equals must match. A null or unknown name
     * is answered with methodResult.notImplemented().
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result methodResult) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        String str = methodCall.method;
        if (str == null) {
            methodResult.notImplemented();
            return;
        }
        // Stays true unless startActivity throws, so the settings calls reply false only when no
        // screen could be opened.
        boolean opened = true;
        switch (str.hashCode()) {
            case -2132901938:
                if (!str.equals("stopDiscovery")) {
                    methodResult.notImplemented();
                    return;
                }
                // stopDiscovery, startDiscovery and connectDevice all reply false without doing
                // anything.
                methodResult.success(Boolean.FALSE);
                return;
            case -1932192966:
                if (!str.equals("getSnapshot")) {
                    methodResult.notImplemented();
                    return;
                }
                methodResult.success(buildSnapshot());
                return;
            case -1833098024:
                if (str.equals("openSystemBluetoothSettings")) {
                    try {
                        // The same settings Intent is used by enableBluetooth and
                        // showAudioOutputPicker below, so all three calls behave identically.
                        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(intent);
                    } catch (Throwable unused) {
                        opened = false;
                    }
                    methodResult.success(Boolean.valueOf(opened));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case -1581470752:
                if (!str.equals("connectDevice")) {
                    methodResult.notImplemented();
                    return;
                }
                methodResult.success(Boolean.FALSE);
                return;
            case -475549842:
                if (!str.equals("startDiscovery")) {
                    methodResult.notImplemented();
                    return;
                }
                methodResult.success(Boolean.FALSE);
                return;
            case -255442837:
                if (str.equals("enableBluetooth")) {
                    try {
                        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(intent);
                    } catch (Throwable unused) {
                        opened = false;
                    }
                    methodResult.success(Boolean.valueOf(opened));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case 112494184:
                if (str.equals("showAudioOutputPicker")) {
                    try {
                        Intent intent2 = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(intent2);
                    } catch (Throwable unused) {
                        opened = false;
                    }
                    methodResult.success(Boolean.valueOf(opened));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case 205197559:
                if (!str.equals("stopObserving")) {
                    methodResult.notImplemented();
                    return;
                } else if (!this.observing) {
                    methodResult.success(null);
                    return;
                } else {
                    // observing is cleared before unregistering, so a later startObserving
                    // registers again even if AudioManager is unavailable or throws.
                    this.observing = false;
                    try {
                        Object systemService = this.activity.getSystemService("audio");
                        AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
                        if (audioManager != null) {
                            audioManager.unregisterAudioDeviceCallback(this.deviceCallback);
                        }
                    } catch (Throwable unused) {
                    }
                    methodResult.success(null);
                    return;
                }
            case 746581438:
                if (!str.equals("requestPermission")) {
                    methodResult.notImplemented();
                    return;
                }
                // No permission prompt is shown: the call emits a fresh snapshot to any listener
                // and replies true.
                Map buildSnapshot = buildSnapshot();
                EventChannel.EventSink eventSink = this.eventSink;
                if (eventSink != null) {
                    handler.post(new EmitSnapshotRunnable(this, eventSink, buildSnapshot, 0));
                }
                methodResult.success(Boolean.TRUE);
                return;
            case 1862549655:
                if (!str.equals("startObserving")) {
                    methodResult.notImplemented();
                    return;
                } else if (this.observing) {
                    Map buildSnapshot2 = buildSnapshot();
                    EventChannel.EventSink eventSink2 = this.eventSink;
                    if (eventSink2 != null) {
                        handler.post(new EmitSnapshotRunnable(this, eventSink2, buildSnapshot2, 0));
                    }
                    methodResult.success(buildSnapshot2);
                    return;
                } else {
                    // The flag is set before registering, so if registration throws, the plugin
                    // still counts as observing and stopObserving will try to unregister.
                    this.observing = true;
                    try {
                        Object systemService2 = this.activity.getSystemService("audio");
                        AudioManager audioManager2 = systemService2 instanceof AudioManager ? (AudioManager) systemService2 : null;
                        if (audioManager2 != null) {
                            audioManager2.registerAudioDeviceCallback(this.deviceCallback, this.handler);
                        }
                    } catch (Throwable unused2) {
                    }
                    Map buildSnapshot3 = buildSnapshot();
                    EventChannel.EventSink eventSink3 = this.eventSink;
                    if (eventSink3 != null) {
                        handler.post(new EmitSnapshotRunnable(this, eventSink3, buildSnapshot3, 0));
                    }
                    methodResult.success(buildSnapshot3);
                    return;
                }
            default:
                methodResult.notImplemented();
                return;
        }
    }
}
