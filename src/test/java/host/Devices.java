/*
 * Applies the script's device lines to Robolectric shadows and reports what the app did with the
 * device. step dispatches on the line's key and returns false for other kinds, so the caller can
 * try its other handlers. After each line, report prints a new vibration, whether the output
 * switcher was shown, and a summary of the PCM written to audio tracks, then resets that state.
 * The listener registered in the constructor fills the played map that report drains. The nested
 * shadows shape activity starts, the output switcher and float PCM writes.
 */
package host;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;

import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device as the script sets it (network, audio outputs, contrast, other apps) and the vibrations the app
 * plays, through Robolectric's shadows.
 */
final class Devices {
    /**
     * Source of port ids for built audio devices; being static, ids stay distinct across Devices
     * instances in one JVM.
     */
    private static int audioPortIds;
    // The vibration seen last; one played before this run is not printed.
    private Object lastVibration = lastVibration(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    // PCM the app wrote to audio tracks since the last report, by track format.
    private final java.util.Map<android.media.AudioFormat, java.io.ByteArrayOutputStream> played = new java.util.LinkedHashMap<>();

    Devices() {
        // Hears every AudioTrack write and appends its bytes under the track's format, so tracks
        // sharing a format share one entry.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                played.computeIfAbsent(format, f -> new java.io.ByteArrayOutputStream()).write(data, 0, data.length));
    }

    private static Object lastVibration(Vibrator vibrator) {
        ShadowVibrator shadow = Shadows.shadowOf(vibrator);
        // From API 33 the shadow records VibrationAttributes, before that AudioAttributes; either
        // object serves as the identity of the last vibration.
        return Build.VERSION.SDK_INT >= 33 ? shadow.getVibrationAttributesFromLastVibration() : shadow.getAudioAttributesFromLastVibration();
    }

    /** Plays a device line; false when the line is of another kind. */
    boolean step(JSONObject command, Activity app) throws Exception {
        if (command.has("network")) {
            network(app.getSystemService(ConnectivityManager.class), command.getString("network"));
        } else if (command.has("audio_devices")) {
            audioDevices(app.getSystemService(AudioManager.class), command.getJSONArray("audio_devices"));
        } else if (command.has("install")) {
            // {"install": PACKAGE, "versionCode": N}: another app on the device (the store, Play services).
            PackageInfo info = new PackageInfo();
            info.packageName = command.getString("install");
            // A missing versionCode gives version 1.
            info.setLongVersionCode(command.optLong("versionCode", 1));
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.enabled = true;
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        } else if (command.has("contrast")) {
            Shadows.shadowOf(app.getSystemService(UiModeManager.class)).setContrast((float) command.getDouble("contrast"));
        } else {
            // Not a device line; nothing was changed.
            return false;
        }
        return true;
    }

    // "wifi", "cellular", "vpn" or "none": the default network; the callbacks hear of the change.
    private static void network(ConnectivityManager connectivity, String type) {
        ShadowConnectivityManager shadow = Shadows.shadowOf(connectivity);
        // The old network is read before the shadow changes, so onLost below can name it.
        Network before = connectivity.getActiveNetwork();
        Network now = null;
        NetworkCapabilities capabilities = null;
        if (type.equals("none")) {
            // now and capabilities stay null here, so only the loss branch below can run.
            shadow.setActiveNetworkInfo(null);
        } else {
            boolean wifi = type.equals("wifi");
            // "vpn" maps to VPN transport, and anything other than wifi or vpn maps to cellular.
            int transport = wifi ? NetworkCapabilities.TRANSPORT_WIFI
                    : type.equals("vpn") ? NetworkCapabilities.TRANSPORT_VPN : NetworkCapabilities.TRANSPORT_CELLULAR;
            // The legacy type is wifi for wifi and mobile for both cellular and vpn.
            shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            now = connectivity.getActiveNetwork();
            capabilities = ShadowNetworkCapabilities.newInstance();
            Shadows.shadowOf(capabilities).addTransportType(transport);
            // What a connected network offers, so network requests and job constraints match it.
            for (int c : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                    NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                    NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                    NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
                    type.equals("vpn") ? NetworkCapabilities.NET_CAPABILITY_INTERNET : NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                    wifi ? NetworkCapabilities.NET_CAPABILITY_NOT_METERED : NetworkCapabilities.NET_CAPABILITY_INTERNET}) {
                // The last two entries fall back to INTERNET, which is already present, so a vpn
                // network lacks NOT_VPN and any non-wifi network lacks NOT_METERED.
                Shadows.shadowOf(capabilities).addCapability(c);
            }
        }
        // The shadow tells a default-network callback onAvailable and onCapabilitiesChanged for the
        // new network; with no network left, every callback loses the one it had.
        if (now != null) {
            shadow.setNetworkCapabilities(now, capabilities);
        } else if (before != null) {
            // Iterating a copy keeps a callback that unregisters inside onLost from disturbing the
            // loop.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
                callback.onLost(before);
            }
        }
    }

    // The output devices for music, e.g. [{"type": "speaker", "name": "Phone"}]; the device
    // callbacks hear of the ones added and removed.
    private static void audioDevices(AudioManager audio, JSONArray list) throws Exception {
        // Devices matching a spec by type and product name are reused, so an unchanged device is
        // neither removed nor added again.
        List<AudioDeviceInfo> old = new ArrayList<>(Arrays.asList(audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)));
        List<AudioDeviceInfo> devices = new ArrayList<>();
        List<AudioDeviceInfo> added = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject spec = list.getJSONObject(i);
            int type = audioType(spec.getString("type"));
            String name = spec.optString("name", "");
            AudioDeviceInfo device = null;
            // If several old devices match, the last one wins; each match is then taken out of
            // old, so a repeated spec gets a new device.
            for (AudioDeviceInfo o : old) {
                if (o.getType() == type && name.contentEquals(o.getProductName())) device = o;
            }
            if (device == null) {
                device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
                // The product name goes into the port's mName field by reflection, so
                // getProductName matches it on the next audio_devices line.
                ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mName", name);
                // A port id of its own: the shadow tells devices apart by it (the builder gives every one 0).
                ReflectionHelpers.setField(ReflectionHelpers.getField(ReflectionHelpers.getField(device, "mPort"), "mHandle"), "mId", ++audioPortIds);
                added.add(device);
            }
            old.remove(device);
            devices.add(device);
        }
        AudioAttributes music = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        // Music is routed to the devices in the order the line lists them.
        Shadows.shadowOf(audio).setAudioDevicesForAttributes(music, ImmutableList.copyOf(devices));
        // Whatever is left in old was not listed and is removed; removals come before additions.
        for (AudioDeviceInfo gone : old) Shadows.shadowOf(audio).removeOutputDevice(gone, true);
        for (AudioDeviceInfo device : added) Shadows.shadowOf(audio).addOutputDevice(device, true);
    }

    private static int audioType(String name) {
        switch (name) {
            case "speaker": return AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
            case "earpiece": return AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
            case "wired_headphones": return AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
            case "bluetooth_a2dp": return AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
            case "bluetooth_sco": return AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            case "usb": return AudioDeviceInfo.TYPE_USB_HEADSET;
            // An unknown name fails the whole line.
            default: throw new IllegalArgumentException("Unknown audio device type " + name);
        }
    }

    /** Prints the vibration played since the last line, if any. */
    void report(Activity activity, PrintStream out) {
        ShadowVibrator vibrator = Shadows.shadowOf(activity.getSystemService(Vibrator.class));
        Object attributes = lastVibration(activity.getSystemService(Vibrator.class));
        // A different attributes object means a vibration since the last report; null means none
        // has played yet.
        if (attributes != null && attributes != lastVibration) {
            lastVibration = attributes;
            // The segments come from a static field of the shadow, read by reflection.
            Object segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
            out.println("vibrate " + segments + " " + vibrator.getMilliseconds() + "ms");
        }
        if (OutputSwitcher.shown) out.println("output switcher shown");
        // The flag is static and set by the shadow, so it is reset after every report.
        OutputSwitcher.shown = false;
        for (java.util.Map.Entry<android.media.AudioFormat, java.io.ByteArrayOutputStream> track : played.entrySet()) {
            out.println("audio " + audio(track.getKey(), track.getValue().toByteArray()));
        }
        // Cleared so each report covers only writes made since the previous one.
        played.clear();
    }

    // PCM written to a track: RATEHz CHANNELSch ENCODING, frames, and the peak and RMS of the
    // samples (full scale 1.0) for 8-bit, 16-bit and float PCM.
    static String audio(android.media.AudioFormat format, byte[] pcm) {
        int encoding = format.getEncoding();
        int size = encoding == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1 : encoding == android.media.AudioFormat.ENCODING_PCM_16BIT ? 2
                : encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT ? 4 : 0;
        String text = format.getSampleRate() + "Hz " + format.getChannelCount() + "ch encoding " + encoding + ": ";
        if (size == 0) return text + pcm.length + " bytes";
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(pcm).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int samples = pcm.length / size;
        double peak = 0, sum = 0;
        for (int i = 0; i < samples; i++) {
            // 8-bit is unsigned around 128, so 0 gives -1.0 and 255 gives about 0.992. 16-bit is
            // signed and divided by 32768, so -32768 gives -1.0. Float samples are used as they
            // are.
            double v = size == 1 ? ((pcm[i] & 0xff) - 128) / 128.0 : size == 2 ? buffer.getShort(2 * i) / 32768.0 : buffer.getFloat(4 * i);
            peak = Math.max(peak, Math.abs(v));
            sum += v * v;
        }
        // max(1, ...) avoids division by a zero channel count; samples == 0 avoids 0/0 in the RMS.
        return text + samples / Math.max(1, format.getChannelCount()) + " frames, peak "
                + String.format(java.util.Locale.ROOT, "%.3f", peak) + ", rms " + String.format(java.util.Locale.ROOT, "%.3f", samples == 0 ? 0 : Math.sqrt(sum / samples));
    }

    /**
     * Activity starts as the system resolves them: an intent limited to another app's package
     * (Intent.setPackage) resolves to no activity unless that app is installed (an {"install": ...} line).
     */
    @Implements(android.app.Instrumentation.class)
    public static class Packages extends org.robolectric.shadows.ShadowInstrumentation {
        @Implementation
        protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who, android.os.IBinder thread,
                android.os.IBinder token, Activity target, android.content.Intent intent, int requestCode, android.os.Bundle options) {
            try {
                // Only intents limited to a package are checked. If that package is missing,
                // lookup throws NameNotFoundException, which becomes the ActivityNotFoundException
                // a caller would see.
                if (intent.getPackage() != null) RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(intent.getPackage(), 0);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                throw new android.content.ActivityNotFoundException("No Activity found to handle " + intent);
            }
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    /** The system output switcher: shown while an activity of the app is resumed, refused otherwise. */
    @Implements(android.media.MediaRouter2.class)
    public static class OutputSwitcher extends org.robolectric.shadows.ShadowMediaRouter2 {
        static boolean shown;

        @Implementation
        protected boolean showSystemOutputSwitcher() {
            // The activity thread's record of launched activities, read by reflection.
            android.util.ArrayMap<?, ?> launched = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mActivities");
            boolean resumed = false;
            // Any one resumed activity is enough for the switcher to be shown.
            for (Object record : launched.values()) resumed |= ReflectionHelpers.<Activity>getField(record, "activity").isResumed();
            // Stays true across calls until report prints it and resets it.
            shown |= resumed;
            return resumed;
        }
    }

    /** AudioTrack.write(float[], ...): float PCM reaches the track as little-endian samples. */
    @Implements(android.media.AudioTrack.class)
    public static class FloatPcm extends org.robolectric.shadows.ShadowAudioTrack {
        @Implementation
        protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
            // Four little-endian bytes per float, matching how audio() decodes float PCM.
            java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(4 * size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            bytes.asFloatBuffer().put(data, offset, size);
            // The byte write returns bytes written; dividing by 4 gives the float count the float
            // write must return.
            return native_write_byte(bytes.array(), 0, bytes.capacity(), format, blocking) / 4;
        }
    }
}
