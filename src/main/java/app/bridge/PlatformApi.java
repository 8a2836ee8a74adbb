/*
 * Static wrappers around Android platform calls for notification channels and builders, vibration
 * effects, foreground service starts, non-exported broadcast receivers and audio focus requests.
 */
package app.bridge;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.VibrationEffect;

import audio.FocusChangeListener;
import com.lordatix.ultrapod.FitnessWorkoutService;
import com.lordatix.ultrapod.MainActivity;
import com.lordatix.ultrapod.SystemDownloadForegroundService;
import com.lordatix.ultrapod.SystemDownloadJobService;
import receivers.MainActivityReceiver;

public abstract class PlatformApi {

  /**
   * The channel id must match createFitnessChannel, because on Android 8.0 and later a
   * notification posted to a channel that was never registered is not shown.
   */
  public static Notification.Builder createFitnessNotificationBuilder(FitnessWorkoutService context) {
    return new Notification.Builder(context, "fitness_workout");
  }

  /**
   * Uses the same channel id as createDownloadChannel, which must be registered before this
   * builder's notifications can appear.
   */
  public static Notification.Builder createDownloadNotificationBuilder(SystemDownloadForegroundService context) {
    return new Notification.Builder(context, "ultrapod-downloads");
  }

  public static Notification.Builder createJobNotificationBuilder(SystemDownloadJobService context) {
    return new Notification.Builder(context, "ultrapod-downloads");
  }

  public static NotificationChannel createDownloadChannel() {
    // Low importance lets the notification appear without making a sound.
    return new NotificationChannel(
        "ultrapod-downloads", "UltraPod", NotificationManager.IMPORTANCE_LOW);
  }

  public static NotificationChannel createFitnessChannel(String name) {
    return new NotificationChannel(
        "fitness_workout", name, NotificationManager.IMPORTANCE_LOW);
  }

  public static VibrationEffect createOneShotVibration(int amplitude, long durationMs) {
    VibrationEffect effect;
    // Duration comes first and amplitude second; the amplitude must lie between 1 and 255 or be
    // VibrationEffect.DEFAULT_AMPLITUDE.
    effect = VibrationEffect.createOneShot(
        durationMs, amplitude);
    return effect;
  }

  public static VibrationEffect createWaveformVibration(
      long[] timings, int[] amplitudes) {
    VibrationEffect effect;
    // A repeat index of -1 plays the waveform once; the timings and amplitudes arrays must be the
    // same length.
    effect = VibrationEffect.createWaveform(
        timings, amplitudes, -1);
    return effect;
  }

  public static void noop() {}

  public static void startForegroundService(Activity activity, Intent intent) {
    // The started service must call startForeground within a few seconds, or the system stops it
    // with an error.
    activity.startForegroundService(intent);
  }

  public static void registerReceiverCompat(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and from the system.
    context.registerReceiver(
        receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  public static void setAcceptsDelayedFocus(AudioFocusRequest.Builder builder) {
    // Once delayed gain is accepted, building the request fails unless a focus listener is also
    // set, and requestAudioFocus may answer AUDIOFOCUS_REQUEST_DELAYED, with the gain arriving
    // later through that listener.
    builder.setAcceptsDelayedFocusGain(true);
  }

  public static void setFocusListener(
      AudioFocusRequest.Builder builder,
      FocusChangeListener listener,
      Handler handler) {
    // Focus changes are delivered on the handler's thread.
    builder.setOnAudioFocusChangeListener(listener, handler);
  }

  public static void setFocusAttributes(
      AudioFocusRequest.Builder builder, AudioAttributes attributes) {
    builder.setAudioAttributes(attributes);
  }

  public static void requestFocus(
      AudioManager manager, AudioFocusRequest focusRequest) {
    manager.requestAudioFocus(focusRequest);
  }

  public static void registerActivityReceiver(
      MainActivity activity, MainActivityReceiver receiver, IntentFilter filter) {
    activity.registerReceiver(
        receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  public static void abandonFocus(
      AudioManager manager, AudioFocusRequest focusRequest) {
    // Must receive the same request object that was passed to requestFocus.
    manager.abandonAudioFocusRequest(focusRequest);
  }
}
