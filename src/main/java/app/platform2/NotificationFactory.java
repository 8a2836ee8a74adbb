/*
 * Static helpers that build the notification builders, channels, job work items, vibration effects
 * and audio settings used by the app's services and activities. Builders and channels share two
 * fixed channel ids, so a builder and its channel must agree on the id.
 */
package app.platform2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.VibrationEffect;

import com.lordatix.ultrapod.FitnessWorkoutService;
import com.lordatix.ultrapod.SystemDownloadForegroundService;
import com.lordatix.ultrapod.SystemDownloadJobService;

public abstract class NotificationFactory {
  public static Notification.Builder createFitnessNotificationBuilder(FitnessWorkoutService service) {
    // Uses the same channel id as createFitnessChannel.
    return new Notification.Builder(service, "fitness_workout");
  }

  public static Notification.Builder createDownloadNotificationBuilder(SystemDownloadForegroundService service) {
    // Shares its channel id with createDownloadJobNotificationBuilder and createDownloadChannel,
    // so foreground and job downloads post to one channel.
    return new Notification.Builder(service, "ultrapod-downloads");
  }

  public static Notification.Builder createDownloadJobNotificationBuilder(SystemDownloadJobService service) {
    return new Notification.Builder(service, "ultrapod-downloads");
  }

  public static NotificationChannel createDownloadChannel() {
    // Low importance shows the notifications without sound.
    return new NotificationChannel(
        "ultrapod-downloads",
        "UltraPod",
        NotificationManager.IMPORTANCE_LOW
    );
  }

  /**
   * The caller supplies the id; the parameter order is name then id, the reverse of
   * NotificationChannel's constructor.
   */
  public static NotificationChannel createChannel(CharSequence name, String id) {
    return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
  }

  public static NotificationChannel createFitnessChannel(String name) {
    return new NotificationChannel(
        "fitness_workout",
        name,
        NotificationManager.IMPORTANCE_LOW
    );
  }

  public static JobWorkItem createJobWorkItem(Intent intent) {
    // Wraps the intent so it can be enqueued as JobScheduler work.
    return new JobWorkItem(intent);
  }

  // A repeat index of -1 plays the waveform once.
  public static VibrationEffect createWaveform(long[] timings, int[] amplitudes) {
    return VibrationEffect.createWaveform(timings, amplitudes, -1);
  }

  public static void prepareChannel() {
  }

  public static void startForegroundService(Activity activity, Intent intent) {
    // Android requires the started service to call startForeground shortly after it starts.
    activity.startForegroundService(intent);
  }

  public static void setLowLatencyMode(AudioTrack.Builder builder) {
    // Requests the low-latency performance mode on the track being built.
    builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
  }

  public static void prepare() {
  }
}
