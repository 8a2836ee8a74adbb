package app.bridge;

import java.util.Map;

/**
 * Hands a Bluetooth snapshot to the plugin's event sink on the thread that runs it (the main
 * thread). The plugin is kept for the kinds that need it; kind 0 only sends the snapshot.
 */
public final class EmitSnapshotRunnable implements Runnable {
    public final BluetoothAudioPlugin plugin;
    public final T4.h_2 sink;
    public final Map snapshot;
    public final int kind;

    public EmitSnapshotRunnable(BluetoothAudioPlugin plugin, T4.h_2 sink, Map snapshot, int kind) {
        this.plugin = plugin;
        this.sink = sink;
        this.snapshot = snapshot;
        this.kind = kind;
    }

    @Override
    public void run() {
        sink.a(snapshot);
    }
}
