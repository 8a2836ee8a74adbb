// Stand-in for audio_service's AudioService (its foreground media browser service); keeps what the handler hands it.
package com.ryanheise.audioservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioService extends Service {
  /** The running instance, or null. */
  public static volatile AudioService O;

  /** The media session: G() = isActive, K(active) = setActive. */
  public static class Session {
    private boolean active;

    public boolean G() {
      return active;
    }

    public void K(boolean active) {
      this.active = active;
    }
  }

  /** Outstanding playback preparations. */
  public int J;
  /** Playing, as last set by n(...). */
  public boolean I;
  public PowerManager.WakeLock y;
  public Session z = new Session();

  public Map mediaItem;
  public List queue;
  public List controls = new ArrayList();
  public long actionBits;
  public int[] compactActionIndices;
  public int processingState;
  public long position;
  public long bufferedPosition;
  public float speed;
  public long updateTime;
  public Integer errorCode;
  public String errorMessage;
  public int repeatMode;
  public int shuffleMode;
  public boolean captioningEnabled;
  public Long queueIndex;
  public int playbackType;
  public Integer volumeControlType;
  public Integer maxVolume;
  public Integer volume;

  @Override
  public void onCreate() {
    super.onCreate();
    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    y = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AudioService.class.getName());
    y.setReferenceCounted(false);
    O = this;
  }

  @Override
  public void onDestroy() {
    if (O == this) {
      O = null;
    }
    z.K(false);
    if (y != null && y.isHeld()) {
      y.release();
    }
    super.onDestroy();
  }

  /**
   * Returns null, so no client can bind. MediaBrowserServiceCompat's onBind returns the media
   * browser binder for browser clients.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** Prepares for playback: activates the session and takes the wake lock. */
  public void i() {
    z.K(true);
    if (!y.isHeld()) {
      y.acquire();
    }
  }

  /** setState */
  public void n(List controls, long actionBits, int[] compactActionIndices, int processingState, boolean playing, long position, long bufferedPosition,
      float speed, long updateTime, Integer errorCode, String errorMessage, int repeatMode, int shuffleMode, boolean captioningEnabled, Long queueIndex) {
    // Only stores the values. The library's setState also pushes them to its media session's
    // playback state and to its notification, which this stub does not.
    this.controls = controls;
    this.actionBits = actionBits;
    this.compactActionIndices = compactActionIndices;
    this.processingState = processingState;
    this.I = playing;
    this.position = position;
    this.bufferedPosition = bufferedPosition;
    this.speed = speed;
    this.updateTime = updateTime;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.repeatMode = repeatMode;
    this.shuffleMode = shuffleMode;
    this.captioningEnabled = captioningEnabled;
    this.queueIndex = queueIndex;
  }

  /** setPlaybackInfo */
  public void m(int playbackType, Integer volumeControlType, Integer maxVolume, Integer volume) {
    this.playbackType = playbackType;
    this.volumeControlType = volumeControlType;
    this.maxVolume = maxVolume;
    this.volume = volume;
  }

  /** notifyChildrenChanged */
  public void a(String parentMediaId, Bundle options) {
  }

  public void setMediaItem(Map mediaItem) {
    this.mediaItem = mediaItem;
  }

  public void setQueue(List queue) {
    this.queue = queue;
  }
}
