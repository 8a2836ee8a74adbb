/*
 * Mutable state for one channel download request: its id, the engine token it belongs to, a
 * private executor, pending result listeners, and the streams, connection and errors that the
 * plugin and its runnables fill in and clean up.
 */
package app.platform2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadRequest {
    public final String id;
    public final Object engine;
    public final ExecutorService executor;
    public final ArrayList listeners;
    public boolean started;
    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;
    public InputStream inputStream;
    public OutputStream outputStream;
    public boolean done;
    public Exception result;
    public Exception error;

    public DownloadRequest(String str, Object obj) {
        Intrinsics.checkNotNullParameter(obj, "engine");

        this.id = str;
        this.engine = obj;
        // One thread per request keeps its open, read and close work in the order it was
        // submitted.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        this.executor = executorService;
        this.listeners = new ArrayList();
    }
}
