/*
 * Runs the system download service for the whole process on one HandlerThread. dispatch turns each
 * provider command into a FutureTask on that thread and blocks the caller until the value is
 * ready. Started transfers sit in TaskQueue instances: process lets a queue take its tasks, and
 * startWorkers gives each active task its own thread, which runs runTask and ends in finishWorker.
 * finishWorker writes the outcome into the task's JSON record and then either hands the task back
 * to a queue or releases it, while settle closes queues that run empty. Progress reaches the
 * database in batches through scheduleSave and runScheduledWork, while state changes are written
 * at once by onTaskUpdated.
 */
package app.platform2;

import android.app.Service;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import app.download.ServiceTeardownTask;
import app.download.TransferStartTask;

import com.lordatix.ultrapod.SystemDownloadForegroundService;
import com.lordatix.ultrapod.SystemDownloadProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The process-wide owner of the system downloads: it keeps every transfer record (stored in
 * DownloadDatabaseHelper's table), the network queues keyed by slot (5591105 any network, 5591106
 * Wi-Fi only), the foreground services and the owner binders of the clients, and it answers the
 * commands that SystemDownloadProvider relays.
 *
 * <p>Record fields: id, token, url, path, headers (object), wifiOnly, owner (optional), state,
 * processed, total, error. States: 0 prepared, 16 queued or running, 48 paused or interrupted (error
 * tells why), 64 complete.
 *
 * <p>Commands run one at a time on the coordinator thread ({@link #handler}); download workers run
 * on their own threads. Shared state is guarded by this object's monitor; a task's state changes
 * under its own lock, always taken after the monitor.
 */
public final class DownloadCoordinator {
    /**
     * A static field, so every caller shares one provider and, through it, one coordinator.
     */
    public static final CoordinatorProvider Companion = new CoordinatorProvider();

    public static final int STATE_PREPARED = 0;
    public static final int STATE_ACTIVE = 16;
    public static final int STATE_PAUSED = 48;
    public static final int STATE_COMPLETE = 64;
    /**
     * These are also the JobScheduler job ids that load looks up with getPendingJob; records with
     * wifiOnly use SLOT_WIFI.
     */
    public static final int SLOT_ANY = 5591105;
    public static final int SLOT_WIFI = 5591106;

    private static final String TAG = "SystemDownloads";
    private static final String DATABASE = "system_downloads.db";
    /**
     * Progress from many chunks inside one window becomes a single update per task; for example, a
     * hundred 64 KiB chunks within 500 ms cost one write.
     */
    private static final long SAVE_DELAY_MS = 500L;
    /**
     * remove waits at most this long for a worker before it deletes the record and the file.
     */
    private static final long WORKER_EXIT_WAIT_MS = 10_000L;

    /** Returns the one coordinator of the process. */
    public static final class CoordinatorProvider {
        private DownloadCoordinator instance;

        /**
         * synchronized, so two threads racing on the first call still build one coordinator. The
         * application context is kept when there is one, since the coordinator lives as long as
         * the process.
         */
        public synchronized DownloadCoordinator getInstance(Context context) {
            if (instance == null) {
                instance = new DownloadCoordinator(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
            }
            return instance;
        }
    }

    public final Context context;
    public final JobScheduler jobScheduler;
    public final Handler handler;
    public final DownloadDatabaseHelper database;
    /** Records by id. */
    public final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /** Running queues by slot; a job's slot is its job id. */
    public final ConcurrentHashMap<Integer, TaskQueue> queues = new ConcurrentHashMap<>();
    public final Set<SystemDownloadForegroundService> foregroundServices = new CopyOnWriteArraySet<>();
    /** Owners each client binder demands. */
    public final LinkedHashMap<IBinder, Set<String>> ownersByBinder = new LinkedHashMap<>();
    public final LinkedHashMap<IBinder, IBinder.DeathRecipient> deathRecipients = new LinkedHashMap<>();
    /** Union of the demanded owners, rebuilt by refreshOwners. */
    public final Set<String> demandedOwners = new LinkedHashSet<>();
    /**
     * Tasks whose progress is not yet written, guarded by the monitor. The set keeps one entry per
     * task however many chunks arrive.
     */
    private final Set<DownloadTask> unsaved = new LinkedHashSet<>();
    /**
     * True while a DelayedTask is posted, so at most one is waiting at any time.
     */
    private boolean saveScheduled;

    private DownloadCoordinator(Context context) {
        this.context = context;
        // May be null, and load checks it before asking for pending jobs.
        this.jobScheduler = context.getSystemService(JobScheduler.class);
        HandlerThread thread = new HandlerThread("system-downloads");
        // The thread is started before getLooper is called, because getLooper waits until the
        // looper exists.
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.database = new DownloadDatabaseHelper(context, DATABASE, null, 1);
        // Runs on the caller's thread inside getInstance, so the records are in memory before any
        // command can be posted.
        load();
    }

    // ---------------------------------------------------------------- commands

    /**
     * Runs one provider command on the coordinator thread and waits for its value. Structured
     * values are JSON text, so any method channel codec can carry them.
     */
    public Object dispatch(String method, JSONObject arguments, IBinder owner)
            throws IOException, ExecutionException, InterruptedException {
        // Wrapping run in a FutureTask carries its value or its exception back to the waiting
        // caller.
        FutureTask<Object> command = new FutureTask<>(() -> run(method, arguments, owner));
        // post answers false once the looper has quit; without this check, get would wait forever.
        if (!handler.post(command)) {
            throw new IllegalStateException("Download coordinator is not running");
        }
        try {
            // Blocks until the command has run, so dispatch must not be called from the
            // coordinator thread, which would then wait on itself.
            return command.get();
        } catch (ExecutionException error) {
            Throwable cause = error.getCause();
            if (cause instanceof Exception) {
                // IOException, JSONException and unchecked failures reach the provider as they are.
                throw sneakyThrow(cause);
            }
            // A cause that is an Error rather than an Exception stays wrapped in the
            // ExecutionException.
            throw error;
        }
    }

    private Object run(String method, JSONObject arguments, IBinder owner) throws Exception {
        switch (method) {
            case "prepare":
                return prepare(arguments);
            case "findPrepared": {
                DownloadTask task = findByToken(arguments.getString("token"));
                // An unknown token answers null rather than raising an error.
                return task == null ? null : describe(task).toString();
            }
            case "query":
                return query(arguments);
            case "start":
            case "resume":
                synchronized (this) {
                    // TransferStartTask runs synchronously here, under the monitor, with kind 2
                    // and the command name.
                    new TransferStartTask(requireTask(arguments), method, this, 2).run();
                }
                return null;
            case "pause":
                pause(requireTask(arguments));
                return null;
            case "remove":
                remove(requireTask(arguments));
                return null;
            case "setDemand":
                synchronized (this) {
                    // Kind 1 receives the raw arguments and the calling binder instead of a
                    // looked-up task.
                    new TransferStartTask(arguments, this, owner, 1).run();
                }
                return null;
            case "shutdown":
                // The client is going away: its demand is released as if its binder had died.
                synchronized (this) {
                    new ServiceTeardownTask(this, owner, 2).run();
                }
                return null;
            default:
                // This exception reaches the provider unchanged through dispatch's rethrow.
                throw new IllegalArgumentException("Unknown transfer command: " + method);
        }
    }

    private String prepare(JSONObject arguments) throws JSONException {
        // url and path are required strings, and a missing one throws JSONException.
        String url = arguments.getString("url");
        String scheme = android.net.Uri.parse(url).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Transfers need an http or https URL");
        }
        File file = new File(arguments.getString("path"));
        if (!file.isAbsolute()) {
            throw new IllegalArgumentException("Transfer path must be absolute");
        }
        JSONObject record = new JSONObject();
        String id = arguments.optString("id", "");
        // A missing or empty id gets a random UUID, and so does a missing or empty token. A given
        // id is kept and must not already be in use.
        record.put("id", id.isEmpty() ? UUID.randomUUID().toString() : id);
        String token = arguments.optString("token", "");
        record.put("token", token.isEmpty() ? UUID.randomUUID().toString() : token);
        record.put("url", url);
        record.put("path", file.getPath());
        // Without wifiOnly the record counts as any-network, which load maps to SLOT_ANY.
        record.put("wifiOnly", arguments.optBoolean("wifiOnly", false));
        JSONObject headers = arguments.optJSONObject("headers");
        record.put("headers", headers != null ? headers : new JSONObject());
        // A JSON null owner is left out, so describe reports such a record as not demanded.
        if (arguments.has("owner") && !arguments.isNull("owner")) {
            record.put("owner", arguments.getString("owner"));
        }
        record.put("state", STATE_PREPARED);
        record.put("processed", 0L);
        // -1 stands for an unknown size until a response provides one.
        record.put("total", arguments.optLong("total", -1L));
        DownloadTask task = new DownloadTask(record);
        synchronized (this) {
            // A duplicate id is refused here, before the insert.
            if (tasks.containsKey(task.getId())) {
                throw new IllegalStateException("Transfer " + task.getId() + " already exists");
            }
            ContentValues values = new ContentValues();
            values.put("id", task.getId());
            values.put("path", file.getPath());
            values.put("token", record.getString("token"));
            values.put("record", record.toString());
            // The table's unique path and token refuse a second transfer to the same file or with
            // the same token (SQLiteConstraintException).
            database.getWritableDatabase().insertOrThrow("tasks", null, values);
            tasks.put(task.getId(), task);
            return describe(task).toString();
        }
    }

    /**
     * synchronized, so a listing sees one consistent set of records and demanded owners.
     */
    private synchronized Object query(JSONObject arguments) throws JSONException {
        // With an id the answer is one record or null; without one, it is all records as one JSON
        // array text.
        if (arguments.has("id")) {
            DownloadTask task = tasks.get(arguments.getString("id"));
            return task == null ? null : describe(task).toString();
        }
        JSONArray list = new JSONArray();
        for (DownloadTask task : tasks.values()) {
            list.put(describe(task));
        }
        return list.toString();
    }

    private void pause(DownloadTask task) {
        synchronized (this) {
            synchronized (task.lock) {
                // Pausing a paused transfer does nothing. A prepared (0) or complete (64) transfer
                // throws, for example "Transfer cannot pause from 64".
                int state = task.getState();
                if (state == STATE_PAUSED) {
                    return;
                }
                if (state != STATE_ACTIVE) {
                    throw new IllegalStateException("Transfer cannot pause from " + state);
                }
                task.setState(STATE_PAUSED);
                // A user pause clears any earlier error, so the record no longer reads as
                // interrupted.
                task.json.remove("error");
                // With no worker, only the state and the queue membership change.
                if (task.worker != null) {
                    // The worker sees the flag (or the broken connection) and stops.
                    task.pausePending = true;
                    disconnect(task);
                }
            }
            onTaskUpdated(task);
            // Leaving the queues may let settle close a queue that now holds nothing.
            releaseFromQueues(task);
        }
    }

    /** Stops the transfer, then deletes its record and its file. */
    private void remove(DownloadTask task) throws InterruptedException {
        Thread worker;
        synchronized (this) {
            synchronized (task.lock) {
                // Set under the task lock before the disconnect. The worker's next aborted check
                // then sees it, and finishWorker leaves the record to this method.
                task.cancelPending = true;
                worker = task.worker;
                disconnect(task);
            }
            releaseFromQueues(task);
        }
        // Waited for without the monitor, since the worker takes it to finish.
        if (worker != null) {
            // The wait is bounded by WORKER_EXIT_WAIT_MS, and deletion goes ahead either way.
            worker.join(WORKER_EXIT_WAIT_MS);
        }
        synchronized (this) {
            File file;
            synchronized (task.lock) {
                file = new File(task.json.optString("path"));
            }
            // The two-argument remove drops the entry only while it still maps to this task.
            tasks.remove(task.getId(), task);
            // Dropped from unsaved so that the next scheduled save does not pick it up.
            unsaved.remove(task);
            database.getWritableDatabase().delete("tasks", "id = ?", new String[]{task.getId()});
            // A file that cannot be deleted is only logged; the record is gone regardless.
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "Could not delete transfer file");
            }
        }
    }

    // ---------------------------------------------------------------- queues

    /** Starts a queue that its owner has just put into {@link #queues}. */
    public synchronized void enqueue(TaskQueue queue) {
        // Unlike process, which quietly skips an unregistered queue, enqueue throws for one.
        if (queues.get(queue.id) != queue) {
            throw new IllegalStateException("Transfer queue " + queue.id + " is not registered");
        }
        process(queue);
    }

    /**
     * Lets the queue take its tasks, starts a worker for every queued task that has none, and
     * closes the queue once it holds nothing.
     */
    public synchronized void process(TaskQueue queue) {
        // A queue that was stopped, or replaced for its id, is ignored.
        if (queues.get(queue.id) != queue) {
            return;
        }
        queue.process(tasks);
        startWorkers(queue);
        // A running service's foreground queue holds its wake lock while it has transfers.
        if (queue instanceof ForegroundTaskQueue foreground && foregroundServices.contains(foreground.service)) {
            // The flag follows pending after startWorkers has dropped finished entries, so an
            // empty pending list releases the wake lock.
            foreground.service.setWakeLockHeld(!queue.pending.isEmpty());
        }
        // Called last, so the wake lock is updated even when settle then closes the queue.
        settle(queue);
    }

    /**
     * Takes the queue out of service: its running workers stop. A foreground queue's tasks stay
     * queued (state 16) for the next queue of the slot; a job's become interrupted (state 48).
     */
    public synchronized void stop(TaskQueue queue, String reason) {
        // The two-argument remove leaves a newer queue with the same id registered.
        queues.remove(queue.id, queue);
        Log.i(TAG, "Transfer queue " + queue.id + " stopped: " + reason);
        for (Object item : queue.pending) {
            DownloadTask task = (DownloadTask) item;
            synchronized (task.lock) {
                if (task.worker != null) {
                    // errorPending tells finishWorker that the stop came from the queue, so the
                    // worker's failure does not become the task's error.
                    task.errorPending = true;
                    disconnect(task);
                }
                // A stopped job is not run again (onStopJob asks for no reschedule), so its tasks
                // become interrupted with the reason; a foreground slot's next queue takes them up.
                if (queue instanceof JobTaskQueue && task.getState() == STATE_ACTIVE) {
                    task.setState(STATE_PAUSED);
                    putQuietly(task.json, "error", reason);
                }
            }
            // Each served task is saved whether or not its state changed.
            onTaskUpdated(task);
        }
        // Cleared after the loop, so the loop above covers every served task.
        queue.pending.clear();
    }

    /**
     * A foreground service went away (stopped by the system or after losing its network): its
     * queues stop, and the tasks they served that are still queued become interrupted with the
     * reason as their error.
     */
    public synchronized void onServiceStopped(Service service, String reason) {
        foregroundServices.remove(service);
        // Collected before stop, which clears each queue's pending list.
        List<DownloadTask> served = new ArrayList<>();
        // Iterates over a copy because stop removes queues from the map.
        for (TaskQueue queue : new ArrayList<>(queues.values())) {
            if (queue instanceof ForegroundTaskQueue && ((ForegroundTaskQueue) queue).service == service) {
                for (Object item : queue.pending) {
                    served.add((DownloadTask) item);
                }
                stop(queue, reason);
            }
        }
        for (DownloadTask task : served) {
            // A task still held by another registered queue stays active there.
            if (isQueued(task)) {
                continue;
            }
            boolean changed = false;
            synchronized (task.lock) {
                if (task.getState() == STATE_ACTIVE) {
                    task.setState(STATE_PAUSED);
                    putQuietly(task.json, "error", reason);
                    changed = true;
                }
            }
            if (changed) {
                onTaskUpdated(task);
            }
        }
    }

    /** Stores the record as it is now. */
    public synchronized void onTaskUpdated(DownloadTask task) {
        // A direct save makes the pending delayed save for this task unnecessary.
        unsaved.remove(task);
        // A removed record is not written back.
        if (!tasks.containsKey(task.getId())) {
            return;
        }
        String record;
        // The JSON text is taken under the task lock, so a worker's progress update cannot change
        // it half-way.
        synchronized (task.lock) {
            record = task.json.toString();
        }
        ContentValues values = new ContentValues();
        values.put("record", record);
        // Only the record column changes; the id, path and token columns keep what prepare
        // inserted.
        database.getWritableDatabase().update("tasks", values, "id = ?", new String[]{task.getId()});
    }

    /** Stores the records whose progress changed since the last save (DelayedTask). */
    public synchronized void runScheduledWork() {
        // Cleared first, so any progress that arrives from here on schedules a new save.
        saveScheduled = false;
        // Iterates over a copy because onTaskUpdated removes each task from unsaved.
        for (DownloadTask task : new ArrayList<>(unsaved)) {
            onTaskUpdated(task);
        }
    }

    // ---------------------------------------------------------------- owners

    /** Drops client binders that died or demand nothing, with their death listeners. */
    public synchronized void pruneOwners() {
        Iterator<Map.Entry<IBinder, Set<String>>> entries = ownersByBinder.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<IBinder, Set<String>> entry = entries.next();
            IBinder binder = entry.getKey();
            // An entry is kept only while its binder is alive and it demands at least one owner.
            if (binder.isBinderAlive() && !entry.getValue().isEmpty()) {
                continue;
            }
            entries.remove();
            IBinder.DeathRecipient recipient = deathRecipients.remove(binder);
            // A dead binder's recipient is only dropped, not unlinked.
            if (recipient != null && binder.isBinderAlive()) {
                binder.unlinkToDeath(recipient, 0);
            }
        }
        // A second pass catches recipients whose binder has no entry in ownersByBinder at all.
        for (IBinder binder : new ArrayList<>(deathRecipients.keySet())) {
            if (!ownersByBinder.containsKey(binder)) {
                IBinder.DeathRecipient recipient = deathRecipients.remove(binder);
                if (binder.isBinderAlive()) {
                    binder.unlinkToDeath(recipient, 0);
                }
            }
        }
    }

    /** Rebuilds the demanded owners; query reports them as each record's "demanded". */
    public synchronized void refreshOwners() {
        demandedOwners.clear();
        // For example, binders demanding {a, b} and {b} give {a, b}, and a pruned binder stops
        // counting at the next refresh.
        for (Set<String> owners : ownersByBinder.values()) {
            demandedOwners.addAll(owners);
        }
    }

    // ---------------------------------------------------------------- transfer worker

    /** Runs one transfer on a worker thread (WifiDownloadRunnable kind 0). */
    public void runTask(DownloadTask task, Network network) {
        boolean completed = false;
        Exception failure = null;
        try {
            completed = transfer(task, network);
        } catch (Exception error) {
            failure = error;
        } finally {
            // Runs on every exit. An Error thrown by transfer leaves completed false and failure
            // null, so an active task stays at 16 and goes back to its queue.
            finishWorker(task, completed, failure);
        }
    }

    private boolean transfer(DownloadTask task, Network network) throws IOException, JSONException {
        URL url;
        File file;
        long offset;
        JSONObject headers;
        synchronized (task.lock) {
            // The record is read once under the lock, and the rest of the transfer works on these
            // copies.
            if (task.getState() != STATE_ACTIVE || aborted(task)) {
                return false;
            }
            url = new URL(task.json.getString("url"));
            file = task.getFile();
            // A negative stored count is read as 0.
            offset = Math.max(0L, task.json.optLong("processed", 0L));
            headers = task.json.optJSONObject("headers");
        }
        // The resume point never goes past the bytes on disk. For example, processed 5000 with a
        // 3000-byte file resumes at 3000, and a missing file restarts at 0.
        offset = file.exists() ? Math.min(offset, file.length()) : 0L;
        // A given Network binds the request to that network; without one, the default route is
        // used.
        HttpURLConnection connection = (HttpURLConnection) (network != null
                ? network.openConnection(url) : url.openConnection());
        // The connection is published before the abort check, so a pause or removal from now on
        // can disconnect it, and one that came earlier is caught by the check.
        task.setConnection(connection);
        if (aborted(task)) {
            return false;
        }
        try {
            connection.setUseCaches(false);
            if (headers != null) {
                for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    connection.setRequestProperty(name, headers.getString(name));
                }
            }
            if (offset > 0) {
                // For example, offset 3000 sends "Range: bytes=3000-".
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            // A disconnect from another thread can make this call or a later read fail.
            // finishWorker ignores such a failure while a pause, stop or cancel flag is set.
            int status = connection.getResponseCode();
            if (aborted(task)) {
                return false;
            }
            long total;
            if (status == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                long length = connection.getContentLengthLong();
                // For example, offset 3000 with a Content-Length of 7000 gives a total of 10000,
                // and an unknown length gives -1.
                total = length >= 0 ? offset + length : -1L;
            } else if (status == 416 && offset > 0) {
                // Nothing left past the offset: the file is already whole.
                updateProgress(task, offset, offset);
                return true;
            } else if (status >= 200 && status < 300) {
                // Any other 2xx restarts from byte 0, including a 200 that ignores the Range; a
                // 206 for a request without an offset also lands here.
                offset = 0L;
                total = connection.getContentLengthLong();
            } else {
                // A 416 also ends here when no Range was sent, because offset was 0.
                throw new IOException("Transfer failed with HTTP " + status);
            }
            File parent = file.getParentFile();
            // Missing folders are created; if that fails, the transfer fails before touching the
            // file.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create the transfer folder");
            }
            try (RandomAccessFile trim = new RandomAccessFile(file, "rw")) {
                // Cuts the file to the resume point so that appended bytes follow the kept prefix:
                // offset 0 empties the file, and offset 3000 drops anything past byte 3000.
                trim.setLength(offset);
            }
            // Records the start point and the total before the first byte arrives.
            updateProgress(task, offset, total);
            long processed = offset;
            try (InputStream input = connection.getInputStream();
                 FileOutputStream output = new FileOutputStream(file, true)) {
                // Published only for the streaming loop and cleared in finally.
                task.setOutput(output);
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // Checked after each read and before writing, so no chunk is written after a
                    // pause, stop or cancel.
                    if (aborted(task)) {
                        return false;
                    }
                    output.write(buffer, 0, count);
                    processed += count;
                    updateProgress(task, processed, total);
                }
                // The data is synced to the device before the transfer can be reported complete.
                output.getFD().sync();
            } finally {
                task.setOutput(null);
            }
            if (aborted(task)) {
                return false;
            }
            // An unknown total (-1) skips the check. Otherwise, for example, 9000 of 10000 bytes
            // throws, and finishWorker makes that message the record's error.
            if (total >= 0 && processed != total) {
                throw new IOException("Transfer ended after " + processed + " of " + total + " bytes");
            }
            // The total is set to the bytes written, so a size that was unknown until now becomes
            // final.
            updateProgress(task, processed, processed);
            return true;
        } finally {
            // Runs on every path once the connection exists, including the abort returns.
            connection.disconnect();
            task.setConnection(null);
        }
    }

    private void updateProgress(DownloadTask task, long processed, long total) {
        // The JSON is changed under the task lock, which is released before scheduleSave takes the
        // monitor; this keeps the monitor-first lock order.
        synchronized (task.lock) {
            putQuietly(task.json, "processed", processed);
            putQuietly(task.json, "total", total);
        }
        scheduleSave(task);
    }

    private synchronized void scheduleSave(DownloadTask task) {
        unsaved.add(task);
        if (!saveScheduled) {
            // Later updates in the same window only join unsaved.
            saveScheduled = true;
            handler.postDelayed(new DelayedTask(this, 0), SAVE_DELAY_MS);
        }
    }

    /**
     * Runs on the worker thread, under the monitor, as runTask's last step.
     */
    private synchronized void finishWorker(DownloadTask task, boolean completed, Exception failure) {
        synchronized (task.lock) {
            // Cleared first, so that process can start a fresh worker for this task below.
            task.clearWorker();
            int state = task.getState();
            // A cancelled task keeps its state and is not saved.
            if (task.cancelPending) {
                // remove() deletes the record.
                return;
            }
            // Only an active task without a pending flag takes this run's outcome. Completion
            // gives 64, an exception gives 48 with its message, and a false return without a
            // failure leaves 16.
            if (state == STATE_ACTIVE && !task.pausePending && !task.errorPending) {
                if (completed) {
                    task.setState(STATE_COMPLETE);
                    task.json.remove("error");
                } else if (failure != null) {
                    task.setState(STATE_PAUSED);
                    putQuietly(task.json, "error", SystemDownloadProvider.toErrorBundle(failure).getString("error"));
                }
            }
            // A pause or queue stop has been applied; a resume that came meanwhile finds state 16.
            task.pausePending = false;
            task.errorPending = false;
        }
        onTaskUpdated(task);
        if (task.getState() == STATE_ACTIVE) {
            // Stopped with its queue, or resumed while stopping: the queue that holds it now runs it.
            for (TaskQueue queue : new ArrayList<>(queues.values())) {
                // Only the first queue found is processed, and process then starts a new worker
                // for the task.
                if (queue.pending.contains(task)) {
                    process(queue);
                    return;
                }
            }
        } else {
            // A finished, paused or failed task leaves every queue, which may let those queues
            // close.
            releaseFromQueues(task);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void startWorkers(TaskQueue queue) {
        for (Iterator<?> items = queue.pending.iterator(); items.hasNext(); ) {
            DownloadTask task = (DownloadTask) items.next();
            synchronized (task.lock) {
                // Tasks that are cancelled, removed or no longer active leave pending here.
                if (task.cancelPending || !tasks.containsKey(task.getId())
                        || task.getState() != STATE_ACTIVE) {
                    items.remove();
                    continue;
                }
                // A task that is already running keeps its single worker.
                if (task.worker != null) {
                    continue;
                }
                // Flags left over from an earlier stop would abort the new worker at once, so they
                // are reset first.
                task.pausePending = false;
                task.errorPending = false;
                Thread worker = new Thread(new WifiDownloadRunnable(this, task, queue, 0),
                        "system-download-" + task.getId());
                // Set under the task lock before start, so finishWorker's clearWorker cannot run
                // ahead of it.
                task.worker = worker;
                worker.start();
            }
        }
    }

    /**
     * An empty queue is done. shouldStop ends it: a foreground service stops itself; a job
     * completes the work items it served, and then asks for more, since the system hands over work
     * that came meanwhile or ends the job once none is left (dequeueWork answers null).
     */
    private void settle(TaskQueue queue) {
        // A queue that still holds tasks, or is no longer registered, is left as it is.
        if (!queue.pending.isEmpty() || queues.get(queue.id) != queue) {
            return;
        }
        // Each true answer refills the queue and starts its workers. If the queue then holds tasks
        // it stays registered; the first false answer unregisters it.
        while (queue.shouldStop()) {
            queue.process(tasks);
            startWorkers(queue);
            if (!queue.pending.isEmpty()) {
                return;
            }
        }
        queues.remove(queue.id, queue);
    }

    private void releaseFromQueues(DownloadTask task) {
        // Iterates over a copy because settle may remove queues; a task held by several queues
        // leaves each of them.
        for (TaskQueue queue : new ArrayList<>(queues.values())) {
            if (queue.pending.remove(task)) {
                settle(queue);
            }
        }
    }

    private boolean isQueued(DownloadTask task) {
        for (TaskQueue queue : queues.values()) {
            if (queue.pending.contains(task)) {
                return true;
            }
        }
        return false;
    }

    private static boolean aborted(DownloadTask task) {
        // Any one of the three flags aborts the transfer.
        return task.pausePending || task.cancelPending || task.errorPending;
    }

    private static void disconnect(DownloadTask task) {
        HttpURLConnection connection = task.getConnection();
        if (connection != null) {
            connection.disconnect();
        }
    }

    private DownloadTask requireTask(JSONObject arguments) throws JSONException {
        // A missing id throws JSONException, and an unknown one throws IllegalArgumentException.
        String id = arguments.getString("id");
        DownloadTask task = tasks.get(id);
        if (task == null) {
            throw new IllegalArgumentException("No transfer " + id);
        }
        return task;
    }

    private synchronized DownloadTask findByToken(String token) {
        // A linear scan that returns the first record with an equal token.
        for (DownloadTask task : tasks.values()) {
            synchronized (task.lock) {
                if (token.equals(task.json.optString("token"))) {
                    return task;
                }
            }
        }
        return null;
    }

    private JSONObject describe(DownloadTask task) throws JSONException {
        JSONObject copy;
        synchronized (task.lock) {
            // The record is copied through its text, so "demanded" is added only to the copy and
            // never stored in the record.
            copy = new JSONObject(task.json.toString());
        }
        String owner = copy.optString("owner", "");
        // For example, owner "a" is demanded while demandedOwners holds "a", and a record without
        // an owner is never demanded.
        copy.put("demanded", !owner.isEmpty() && demandedOwners.contains(owner));
        return copy;
    }

    /**
     * Turns JSONObject.put's checked exception into an unchecked one, so put can be called inside
     * locked blocks without a throws clause.
     */
    private static void putQuietly(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Reads the stored records. A record left queued by an ended process resumes only where the
     * system still holds its job; otherwise it becomes interrupted.
     */
    private void load() {
        SQLiteDatabase db = database.getWritableDatabase();
        List<DownloadTask> interrupted = new ArrayList<>();
        try (Cursor cursor = db.query("tasks", new String[]{"record"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                DownloadTask task;
                try {
                    // A record that is not valid JSON is skipped and stays in the table.
                    task = new DownloadTask(new JSONObject(cursor.getString(0)));
                } catch (JSONException error) {
                    Log.w(TAG, "Skipping an unreadable transfer record");
                    continue;
                }
                tasks.put(task.getId(), task);
                if (task.getState() == STATE_ACTIVE) {
                    // Only active records are examined. Their slot follows wifiOnly, and that slot
                    // is the same job id the queues use.
                    int slot = task.json.optBoolean("wifiOnly") ? SLOT_WIFI : SLOT_ANY;
                    // Below API 34 no pending job is looked up, so every active record becomes
                    // interrupted.
                    boolean jobPending = Build.VERSION.SDK_INT >= 34 && jobScheduler != null
                            && jobScheduler.getPendingJob(slot) != null;
                    if (!jobPending) {
                        task.setState(STATE_PAUSED);
                        putQuietly(task.json, "error", "Transfer was interrupted");
                        interrupted.add(task);
                    }
                }
            }
        }
        // Interrupted records are saved after the cursor is closed.
        for (DownloadTask task : interrupted) {
            onTaskUpdated(task);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause; the return
        // type only lets callers write "throw sneakyThrow(cause)".
        throw (T) thrown;
    }
}
