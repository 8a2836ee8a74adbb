/*
 * Posted to deliver one Bluetooth snapshot map to a Flutter event sink. run does only that,
 * whatever kind the runnable was built with.
 */
package app.bridge;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

/**
 * Hands a Bluetooth snapshot to the plugin's event sink on the thread that runs it (the main
 * thread). The plugin is kept for the kinds that need it; kind 0 only sends the snapshot.
 */
public final class EmitSnapshotRunnable implements Runnable {
    public final BluetoothAudioPlugin plugin;
    public final EventChannel.EventSink sink;
    public final Map snapshot;
    public final int kind;

    public EmitSnapshotRunnable(BluetoothAudioPlugin plugin, EventChannel.EventSink sink, Map snapshot, int kind) {
        this.plugin = plugin;
        this.sink = sink;
        this.snapshot = snapshot;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The sink is called without a null check, so it must be set when the runnable is built.
        sink.success(snapshot);
    }
}
