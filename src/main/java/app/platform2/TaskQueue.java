/*
 * Base for task queues: holds an id, the network their tasks run on, and an ordered set of pending
 * tasks that subclasses fill in process.
 */
package app.platform2;

import android.net.Network;

import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TaskQueue {
    public final int id;
    public final Network network;
    public final LinkedHashSet pending;

    public TaskQueue(int id, Network network) {
        this.id = id;
        this.network = network;
        this.pending = new LinkedHashSet();
    }

    public abstract void process(ConcurrentHashMap<String, DownloadTask> tasks);

    public abstract boolean isReady();

    public abstract boolean shouldStop();
}
