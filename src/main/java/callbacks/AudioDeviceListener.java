package callbacks;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.platform2.AudioRouteHandler;

/**
 * Audio device callback; kind 2 makes the audio route handler send its device list again when
 * devices are added or removed.
 */
public final class AudioDeviceListener extends AudioDeviceCallback {
  public final Object owner;
  public final int kind;

  public AudioDeviceListener(Object owner, int kind) {
    this.owner = owner;
    this.kind = kind;
  }

  private void changed() {
    if (kind == 2) {
      ((AudioRouteHandler) owner).sendDeviceList();
    }
  }

  @Override
  public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    changed();
  }

  @Override
  public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    changed();
  }
}
