/*
 * Runs on the UI thread as the final step of a music query, turning a snapshot built elsewhere
 * into the answer for the Flutter result.
 */
package app.callbacks;

import android.os.CancellationSignal;

import app.platform2.MusicMetadataPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Delivers a music snapshot on the UI thread. Only the task that removes the result from the
 * plugin's resultSet may answer it, so a result is answered at most once; a cancelled query is
 * answered with "cancelled" instead of the snapshot.
 */
public final class MusicQueryRunnable implements Runnable {
    public final MusicMetadataPlugin plugin;
    public final String queryId;
    public final MethodChannel.Result result;
    public final CancellationSignal signal;
    public final Object snapshot;

    public MusicQueryRunnable(MusicMetadataPlugin plugin, String queryId, MethodChannel.Result result, CancellationSignal signal, Object snapshot) {
        this.plugin = plugin;
        this.queryId = queryId;
        this.result = result;
        this.signal = signal;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        // A result that another path already removed, and so answered, is left alone.
        if (!plugin.resultSet.remove(result)) {
            return;
        }
        // Cancellation is checked at delivery, so a query cancelled after its snapshot was built
        // still answers "cancelled".
        if (signal.isCanceled()) {
            result.error("cancelled", "Music query cancelled", null);
        } else {
            result.success(snapshot);
        }
    }
}
