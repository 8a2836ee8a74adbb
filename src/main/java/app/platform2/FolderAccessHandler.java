/*
 * Serves a Flutter method channel for user-picked document trees. It opens the system folder
 * picker, runs per-query document work on one background thread, cancels that work by query ID,
 * and releases or checks persisted read grants. Each background query is entered in activeQueries
 * under its ID, with a CancellationSignal and the caller's result, before it is queued. That entry
 * is how cancel finds the query and how a repeated ID is refused. copyToCache copies one document
 * into a temporary .audio file in the app cache, using a process-wide filename prefix and a
 * one-time sweep of earlier processes' copies. Once closed is true, every call is answered with
 * disposed.
 */
package app.platform2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import app.storage.DocumentTask;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FolderAccessHandler implements MethodChannel.MethodCallHandler {
    private static final int FOLDER_REQUEST = 6212;

    /**
     * The random UUID is drawn once when the class is initialised. Every copy made in this process
     * shares the prefix, while files from earlier processes carry a different UUID, which is how
     * the sweep tells them apart.
     */
    public static final String metadataPrefix =
        "folder-metadata-" + UUID.randomUUID() + "-";
    /**
     * Static, so the once-per-process sweep state is shared by every handler instance rather than
     * repeated per instance.
     */
    public static final CacheLock cacheLock = new CacheLock();

    public final Activity activity;
    /**
     * A single worker thread, so queued document queries run one at a time in submission order.
     */
    public final ExecutorService executor;
    /**
     * Maps each query ID to a Pair of its CancellationSignal and the MethodChannel result waiting
     * for it.
     */
    public final LinkedHashMap<String, Pair> activeQueries;

    public MethodChannel.Result pendingResult;
    /**
     * While true, choose refuses to open a picker, just as it does while pendingResult is set.
     */
    public boolean selectionStarted;
    public boolean closed;

    public FolderAccessHandler(Activity activity) {
        this.activity = activity;
        this.executor = Executors.newSingleThreadExecutor();
        this.activeQueries = new LinkedHashMap<>();
    }

    public static void postError(
        FolderAccessHandler host,
        String queryId,
        ArrayList value,
        String code,
        Throwable exception
    ) {
        // The error is not delivered on the calling thread; a DocumentTask of kind 2, carrying the
        // query ID, code, exception and value, is posted to the UI thread.
        host.activity.runOnUiThread(new DocumentTask(host, queryId, null, code, exception, value, 2));
    }

    /**
     * Returns a new cache file holding the full contents of source, and the caller owns that file.
     * On any failure or cancellation, the partial file is removed before the exception propagates.
     */
    public final File copyToCache(Uri source, CancellationSignal signal) throws IOException {
        // Stale copies left by earlier processes are removed once per process.
        cacheLock.clearStaleMetadata(activity.getCacheDir(), signal);
        // Checked again after the sweep, because a sweep that was already done returns without
        // looking at the signal.
        signal.throwIfCanceled();
        // createTempFile inserts a unique generated part between prefix and suffix, so concurrent
        // copies never write to the same file.
        File destination = File.createTempFile(
            metadataPrefix,
            ".audio",
            activity.getCacheDir()
        );
        boolean success = false;
        try {
            // The signal is passed to the provider, so a cancel can also interrupt opening the
            // descriptor.
            try (
                AssetFileDescriptor descriptor =
                    activity.getContentResolver().openAssetFileDescriptor(
                        source,
                        "r",
                        signal
                    )
            ) {
                // A null descriptor is turned into an IOException so that the finally block
                // deletes the empty destination file.
                if (descriptor == null) {
                    throw new IOException("Folder provider returned no audio descriptor");
                }
                try (
                    FileInputStream input = descriptor.createInputStream();
                    FileOutputStream output = new FileOutputStream(destination)
                ) {
                    byte[] buffer = new byte[65_536];
                    int count;
                    // Cancellation is checked before and after every read, so a cancel during a
                    // slow read stops the copy before that chunk is written; a read of -1 marks
                    // end of stream.
                    while (true) {
                        signal.throwIfCanceled();
                        count = input.read(buffer);
                        signal.throwIfCanceled();
                        if (count < 0) {
                            break;
                        }
                        output.write(buffer, 0, count);
                    }
                }
            }
            // success is set only after the streams and the descriptor have all closed, so a
            // failure while closing still deletes the file.
            success = true;
            return destination;
        } finally {
            // OperationCanceledException from throwIfCanceled is unchecked and also arrives here
            // with success false, so cancelled copies are removed too. A failed delete is only
            // logged, and the original exception still propagates.
            if (!success && !destination.delete()) {
                Log.e(
                    "LocalFolderAccess",
                    "Unable to remove incomplete metadata file: " + destination.getAbsolutePath()
                );
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object arguments = call.arguments;

        if (closed) {
            result.error("disposed", "Folder access service is closed", null);
            return;
        }

        String method = (String) call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }

        switch (method) {
            case "choose":
                if (pendingResult != null || selectionStarted) {
                    result.error(
                        "selection_pending",
                        "A folder selection is already open",
                        null
                    );
                    return;
                }

                // Stored before launching so cancelSelection can answer it; each launch failure
                // below clears it again so a later choose is not refused.
                pendingResult = result;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Read access only, made persistable, and extended by the prefix flag to every
                // document under the chosen tree.
                intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                );

                try {
                    activity.startActivityForResult(intent, FOLDER_REQUEST);
                } catch (ActivityNotFoundException exception) {
                    pendingResult = null;
                    result.error(
                        "picker_unavailable",
                        exception.getMessage(),
                        null
                    );
                } catch (SecurityException exception) {
                    pendingResult = null;
                    result.error(
                        "permission_denied",
                        exception.getMessage(),
                        null
                    );
                }
                break;
            case "cancelSelection":
                // With nothing pending, the cancel does nothing and is answered with null.
                MethodChannel.Result pending = pendingResult;
                if (pending == null) {
                    result.success(null);
                    return;
                }

                // The stored result is taken out of pendingResult before the picker is finished.
                // Both it and the cancelling call are then answered: null on success, or
                // permission_denied on a SecurityException.
                pendingResult = null;
                // selectionStarted stays set afterwards, which makes choose refuse new selections
                // while it remains true.
                selectionStarted = true;
                try {
                    activity.finishActivity(FOLDER_REQUEST);
                    pending.success(null);
                    result.success(null);
                } catch (SecurityException exception) {
                    pending.error(
                        "permission_denied",
                        exception.getMessage(),
                        null
                    );
                    result.error(
                        "permission_denied",
                        exception.getMessage(),
                        null
                    );
                }
                break;
            case "stageMetadata":
            case "children":
            case "describe":
                // The arguments must be a map; anything else leaves every field null, and
                // validation below fails.
                Map<?, ?> arg = (arguments instanceof Map<?, ?>)
                    ? (Map<?, ?>) arguments
                    : null;
                Object queryIdObject = arg == null ? null : arg.get("queryId");
                String queryId = queryIdObject instanceof String
                    ? (String) queryIdObject
                    : null;
                Object treeUriObject = arg == null ? null : arg.get("treeUri");
                String treeUriText = treeUriObject instanceof String
                    ? (String) treeUriObject
                    : null;
                Uri treeUri = treeUriText == null
                    ? null
                    : Uri.parse(treeUriText);
                Object documentIdObject = arg == null ? null : arg.get("documentId");
                // Accepted input is a non-blank queryId, a content-scheme tree URI, and a
                // documentId that is absent, null or a non-blank string. For example, a documentId
                // of "" or 7 is rejected, while omitting it passes.
                if (queryId == null || StringsKt.isBlank(queryId) || treeUri == null ||
                    !Objects.equals(treeUri.getScheme(), "content") ||
                    !DocumentsContract.isTreeUri(treeUri) ||
                    (documentIdObject != null && (
                        !(documentIdObject instanceof String) ||
                        StringsKt.isBlank((String) documentIdObject)
                    ))) {
                    result.error("invalid_arguments", "Expected query ID, tree URI and optional document ID", null);
                    return;
                }
                // An ID already in activeQueries is refused, so a cancel for that ID always refers
                // to a single query.
                if (activeQueries.containsKey(queryId)) {
                    result.error("query_pending", "Folder query ID is already active", null);
                    return;
                }
                CancellationSignal signal = new CancellationSignal();
                // Registered before the task is queued, so a cancel that arrives while the task
                // waits on the executor still finds its signal.
                activeQueries.put(queryId, new Pair(signal, result));
                // The call, the tree URI, the document ID, the signal and this handler go to a
                // DocumentTask of kind 1 on the worker thread; result is not answered here.
                executor.execute(new DocumentTask(signal, documentIdObject, treeUri, call, this, queryId, 1));
                break;
            case "cancel":
                // Here the channel argument is the bare query ID string, not a map.
                String cancelIdObject = arguments instanceof String
                    ? (String) arguments
                    : null;
                if (cancelIdObject == null || StringsKt.isBlank(cancelIdObject)) {
                    result.error("invalid_arguments", "Expected a query ID", null);
                    return;
                }

                Pair active = activeQueries.get(cancelIdObject);
                // An ID with no entry is not an error. This call is answered with success either
                // way and only raises the signal; the query's own reply is left to its task.
                if (active != null) {
                    CancellationSignal activeSignal = (CancellationSignal) active.getFirst();
                    if (activeSignal != null) {
                        activeSignal.cancel();
                    }
                }
                result.success(null);
                break;
            case "release":
                String treeUriString = arguments instanceof String
                    ? (String) arguments
                    : null;
                Uri releaseUri = treeUriString == null
                    ? null
                    : Uri.parse(treeUriString);
                // Same content-scheme tree URI check as for queries, but applied to a bare URI
                // string argument.
                if (releaseUri == null || !Objects.equals(releaseUri.getScheme(), "content") ||
                    !DocumentsContract.isTreeUri(releaseUri)) {
                    result.error("invalid_arguments", "Expected a document tree URI", null);
                    return;
                }

                try {
                    // Only the read grant is released, matching the read-only access requested
                    // when the tree was picked.
                    activity.getContentResolver().releasePersistableUriPermission(
                        releaseUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    result.success(null);
                } catch (SecurityException exception) {
                    result.error("permission_denied", exception.getMessage(), null);
                } catch (IllegalArgumentException exception) {
                    result.error("invalid_tree", exception.getMessage(), null);
                }
                break;
            case "hasReadGrant":
                String grantTreeText = arguments instanceof String
                    ? (String) arguments
                    : null;
                Uri grantTree = grantTreeText == null ? null : Uri.parse(grantTreeText);
                if (grantTree == null || !Objects.equals(grantTree.getScheme(), "content") || !DocumentsContract.isTreeUri(grantTree)) {
                    result.error("invalid_arguments", "Expected a document tree URI", null);
                    return;
                }
                try {
                    List<UriPermission> permissions =
                        activity.getContentResolver().getPersistedUriPermissions();
                    boolean found = false;
                    // URIs are compared with equals, so only a grant on exactly this tree URI
                    // counts, and a grant without read access is ignored.
                    for (UriPermission permission : permissions) {
                        if (permission.isReadPermission() && Objects.equals(permission.getUri(), grantTree)) {
                            found = true;
                            break;
                        }
                    }
                    // Answers true or false; an empty persisted list gives false.
                    result.success(found);
                } catch (SecurityException exception) {
                    result.error("permission_denied", exception.getMessage(), null);
                }
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Guards the one-time stale-file sweep with its own monitor, so concurrent copies wait for a
     * single sweep.
     */
    public static final class CacheLock {
        private boolean cleaned;

        void clearStaleMetadata(File cacheDir, CancellationSignal signal) throws IOException {
            synchronized (this) {
                // cleaned is set only after the whole listing has been processed, so a cancel or
                // failed delete mid-sweep leaves it false and the next copy sweeps again.
                if (!cleaned) {
                    File[] files = cacheDir.listFiles();
                    if (files == null) {
                        throw new IOException("Unable to list the folder metadata cache");
                    }
                    for (File file : files) {
                        signal.throwIfCanceled();
                        String name = file.getName();
                        // Deletes files named folder-metadata-…-….audio whose UUID differs from
                        // this process's; files with this process's prefix, including earlier
                        // copies made in this process, are kept.
                        if (file.isFile() && name.startsWith("folder-metadata-") && name.endsWith(".audio") &&
                            !name.startsWith(metadataPrefix) && !file.delete()) {
                            throw new IOException(
                                "Unable to remove stale folder metadata: " +
                                    file.getAbsolutePath()
                            );
                        }
                    }
                    cleaned = true;
                }
            }
        }
    }
}
