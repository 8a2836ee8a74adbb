/*
 * Wraps one download's JSON record, reading id, path and state from it and writing state back into
 * the same object, so state changes live in the record itself. Alongside the record it holds
 * runtime fields for the worker: the output file stream, the live connection, an error, a lock
 * object, the worker thread, and pending pause, cancel and error flags. The JSON accessors turn a
 * checked JSONException into an unchecked throw, so a missing or mistyped key fails at the call.
 */
package app.platform2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadTask {
    public final JSONObject json;
    public boolean ready;
    public FileOutputStream output;
    public volatile HttpURLConnection connection;
    public IOException error;
    public final Object lock;
    public Thread worker;
    public boolean cancelled;
    public boolean finished;
    public volatile boolean pausePending;
    public volatile boolean cancelPending;
    public volatile boolean errorPending;

    public DownloadTask(JSONObject jSONObject) {
        try {
            this.json = jSONObject;
            this.lock = new Object();
            // ready starts true only when the record's stored state is 48; a record without a
            // readable integer state fails construction.
            this.ready = jSONObject.getInt("state") == 48;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final HttpURLConnection getConnection() {
        return this.connection;
    }

    /**
     * Unlike the other accessors, this one declares JSONException instead of rethrowing it
     * unchecked.
     */
    public final File getFile() throws JSONException {
        return new File(this.json.getString("path"));
    }

    public final String getId() {
        try {
            String id = this.json.getString("id");
            Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
            return id;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final Object getLock() {
        return this.lock;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final Exception getError() {
        return this.error;
    }

    public final int getState() {
        try {
            return this.json.getInt("state");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setConnection(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    public final void markReady() {
        this.ready = true;
    }

    public final void setOutput(FileOutputStream fileOutputStream) {
        this.output = fileOutputStream;
    }

    /**
     * Writes into the shared JSON object, so getState and anyone holding getJson see the new value
     * at once.
     */
    public final void setState(int i) {
        try {
            this.json.put("state", i);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void clearWorker() {
        this.worker = null;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
