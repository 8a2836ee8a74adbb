/*
 * Task queue for a foreground service: process takes every task in state 16 whose wifiOnly flag
 * equals the service's current Wi-Fi requirement and appends it to the pending set. isReady is
 * always false.
 */
package app.platform2;

import android.net.Network;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class ForegroundTaskQueue extends TaskQueue {

    public final SystemDownloadForegroundService service;

    public ForegroundTaskQueue(int id, Network network, SystemDownloadForegroundService service) {
        super(id, network);
        this.service = service;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean shouldStop() {
        // Asking whether to stop shuts down the download service as a side effect, and the answer
        // is false.
        service.stopDownloadService();
        return false;
    }

    @Override
    public final void process(ConcurrentHashMap<String, DownloadTask> tasks) {
        try {
            Intrinsics.checkNotNullParameter(tasks, "tasks");

            ArrayList matching = new ArrayList();
            for (DownloadTask task : tasks.values()) {
                // Take the tasks in state 16 whose wifiOnly flag matches the service
                if (task.json.getBoolean("wifiOnly") == service.shouldRequireWifi() && task.getState() == 16) {
                    matching.add(task);
                }
            }
            // Matches are collected first and added in one call; pending is a LinkedHashSet, so a
            // task already queued is not added twice and insertion order is kept.
            pending.addAll(matching);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
