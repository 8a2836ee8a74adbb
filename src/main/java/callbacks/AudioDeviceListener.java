/*
 * Turns the platform's device-added and device-removed callbacks into one change handler whose
 * work depends on kind and on the owner it casts to. Kind 2 asks the route handler to resend its
 * devices. Kind 4 builds a snapshot right away and posts its emission to the plugin's handler.
 * Other kinds ignore the callbacks.
 */
package callbacks;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.bridge.BluetoothAudioPlugin;
import app.bridge.EmitSnapshotRunnable;
import app.platform2.AudioRouteHandler;

import io.flutter.plugin.common.EventChannel;

/**
 * Audio device callback; kind 2 makes the audio route handler send its device list again when
 * devices are added or removed, kind 4 makes the Bluetooth audio plugin send a fresh snapshot to
 * its listener while it observes.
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
    } else if (kind == 4) {
      BluetoothAudioPlugin plugin = (BluetoothAudioPlugin) owner;
      EventChannel.EventSink sink = plugin.eventSink;
      // Both checks are made when the callback arrives; with no listener, or when the plugin is
      // not observing, no snapshot is built and nothing is posted.
      if (plugin.observing && sink != null) {
        plugin.handler.post(new EmitSnapshotRunnable(plugin, sink, plugin.buildSnapshot(), 0));
      }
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
