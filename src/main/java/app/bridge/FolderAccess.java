/*
 * Handles folder calls on document trees: it validates tree URIs, checks and releases persisted
 * read grants, opens and cancels the tree picker, and runs describe, stageMetadata and children
 * queries on one background thread. Each query sits in queries under a caller-chosen ID with its
 * CancellationSignal and result, so cancel can signal it and a duplicate ID is refused; replyError
 * posts error replies to the UI thread. copyDescriptorToCache copies a document into a uniquely
 * named cache file after a one-time sweep of older copies.
 */
package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.util.Log;

import app.platform.ProfileSource;
import app.storage.LocalFolderTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FolderAccess implements T4.n_2 {
    /**
     * Static, so per process; set under cacheLock only after a sweep finishes without throwing, so
     * later copies skip it.
     */
    public static boolean cacheCleaned;

    public static final ProfileSource cacheLock = new ProfileSource(11);

    /**
     * Random per process, so this run's copies carry a prefix no earlier run used and the sweep
     * can tell them apart, e.g. folder-metadata-<uuid>-<random>.audio.
     */
    public static final String metadataPrefix =
            "folder-metadata-" + UUID.randomUUID() + "-";

    public final Activity activity;

    /**
     * Open queries by ID, each pairing the CancellationSignal with the result to answer; a present
     * entry blocks reuse of that ID.
     */
    public final LinkedHashMap<String, i5.c_2<CancellationSignal, S4.i>> queries;

    /**
     * A single worker thread, so folder queries run one after another in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Result of the open picker; while non-null, choose is refused with selection_pending.
     */
    public S4.i pendingResult;

    /**
     * When true, every call is answered with disposed before its method name is examined.
     */
    public boolean closed;

    public boolean selectionCancelled;

    public FolderAccess(Activity activity) {
        this.activity = activity;

        this.queries = new LinkedHashMap<>();
    }

    @Override
    public void z(R0.A_2 call, S4.i result) {
        Object args = call.c;

        if (closed) {
            result.b("disposed", "Folder access service is closed", null);
            return;
        }
        String method = (String) call.b;
        if (method != null) {
            switch (method) {
                case "describe":
                case "stageMetadata":
                case "children": {
                    // Arguments must be a map; anything else leaves every value null and fails
                    // validation below.
                    Map map = args instanceof Map ? (Map) args : null;
                    Object queryIdValue = map != null ? map.get("queryId") : null;
                    String queryId = queryIdValue instanceof String ? (String) queryIdValue : null;
                    Object treeUriValue = map != null ? map.get("treeUri") : null;
                    String treeUriText = treeUriValue instanceof String ? (String) treeUriValue : null;
                    Uri treeUri = treeUriText != null ? Uri.parse(treeUriText) : null;
                    Object documentId = map != null ? map.get("documentId") : null;
                    // Requires a non-blank query ID and a content-scheme tree URI; documentId may
                    // be absent, but if present must be a non-blank string, so a numeric 42 is
                    // rejected.
                    boolean valid = queryId != null && !StringsKt.isBlank(queryId)
                            && treeUri != null && Intrinsics.areEqual(treeUri.getScheme(), "content")
                            && DocumentsContract.isTreeUri(treeUri)
                            && (documentId == null || (documentId instanceof String && !StringsKt.isBlank((CharSequence) documentId)));
                    if (!valid) {
                        result.b("invalid_arguments", "Expected query ID, tree URI and optional document ID", null);
                        break;
                    }
                    // A second query under an active ID is refused rather than replacing the first
                    // entry's signal and result.
                    if (queries.containsKey(queryId)) {
                        result.b("query_pending", "Folder query ID is already active", null);
                        break;
                    }
                    // The entry is stored before submission so a cancel arriving while the task
                    // still waits in the executor already finds the signal.
                    CancellationSignal cancellationSignal = new CancellationSignal();
                    queries.put(queryId, new i5.c_2<>(cancellationSignal, result));
                    // The task receives the call itself, so all three methods share one submission
                    // path.
                    executor.execute(new LocalFolderTask(cancellationSignal, documentId, treeUri, call, this, queryId, 1));
                    break;
                }
                case "hasReadGrant": {
                    String argument = args instanceof String ? (String) args : null;
                    Uri treeUri = argument != null ? Uri.parse(argument) : null;
                    if (treeUri == null || !Intrinsics.areEqual(treeUri.getScheme(), "content")
                            || !DocumentsContract.isTreeUri(treeUri)) {
                        result.b("invalid_arguments", "Expected a document tree URI", null);
                        break;
                    }
                    try {
                        // Looks for an exact URI match among persisted grants with read access; a
                        // grant on any other URI, even a parent tree, does not count.
                        Iterator<UriPermission> it = activity.getContentResolver()
                                .getPersistedUriPermissions().iterator();

                        boolean granted;
                        while (true) {
                            if (it.hasNext()) {
                                UriPermission next = it.next();
                                if (next.isReadPermission() && Intrinsics.areEqual(next.getUri(), treeUri)) {
                                    granted = true;
                                    break;
                                }
                            } else {
                                granted = false;
                                break;
                            }
                        }
                        result.a(granted);
                        break;
                    } catch (SecurityException e) {
                        result.b("permission_denied", e.getMessage(), null);
                        break;
                    }
                }
                case "choose": {
                    // selectionCancelled, once set by cancelSelection, refuses a new picker as
                    // well.
                    if (pendingResult != null || selectionCancelled) {
                        result.b("selection_pending", "A folder selection is already open", null);
                        return;
                    }
                    // Stored before launch; both catch branches clear it so a failed launch does
                    // not block the next choose.
                    pendingResult = result;
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // Flags 1, 64 and 128 request read, persistable and prefix URI grants on the
                    // chosen tree.
                    intent.addFlags(1);
                    intent.addFlags(64);
                    intent.addFlags(128);
                    try {
                        // Request code 6212 is the same one cancelSelection passes to
                        // finishActivity to close this picker.
                        activity.startActivityForResult(intent, 6212);
                        break;
                    } catch (ActivityNotFoundException e) {
                        pendingResult = null;
                        result.b("picker_unavailable", e.getMessage(), null);
                        break;
                    } catch (SecurityException e) {
                        pendingResult = null;
                        result.b("permission_denied", e.getMessage(), null);
                        break;
                    }
                }
                case "release": {
                    String argument = args instanceof String ? (String) args : null;
                    Uri treeUri = argument != null ? Uri.parse(argument) : null;
                    if (treeUri == null || !Intrinsics.areEqual(treeUri.getScheme(), "content")
                            || !DocumentsContract.isTreeUri(treeUri)) {
                        result.b("invalid_arguments", "Expected a document tree URI", null);
                        break;
                    }
                    try {
                        activity.getContentResolver()
                                .releasePersistableUriPermission(treeUri, 1);
                        result.a(null);
                        break;
                    } catch (SecurityException e) {
                        result.b("permission_denied", e.getMessage(), null);
                        break;
                    } catch (IllegalArgumentException e) {
                        result.b("invalid_tree", e.getMessage(), null);
                        break;
                    }
                }
                case "cancel": {
                    String queryId = args instanceof String ? (String) args : null;
                    // Blank IDs are refused, but an ID not in queries still gets a(null), so
                    // cancelling an unknown query is not an error.
                    if (queryId == null || StringsKt.isBlank(queryId)) {
                        result.b("invalid_arguments", "Expected a query ID", null);
                        return;
                    }
                    i5.c_2<CancellationSignal, S4.i> query = queries.get(queryId);
                    if (query != null) {
                        // Only the signal is raised; the entry stays in queries and cancel does
                        // not answer its stored result.
                        CancellationSignal cancellationSignal = (CancellationSignal) query.a;
                        if (cancellationSignal != null) {
                            cancellationSignal.cancel();
                        }
                    }
                    result.a(null);
                    break;
                }
                case "cancelSelection": {
                    S4.i selectionResult = pendingResult;
                    if (selectionResult == null) {
                        result.a(null);
                        return;
                    }
                    // The picker's result is taken and cleared first, so it is answered once,
                    // here, with null or permission_denied.
                    pendingResult = null;
                    selectionCancelled = true;
                    try {
                        activity.finishActivity(6212);
                        selectionResult.a(null);
                        result.a(null);
                        break;
                    } catch (SecurityException e) {
                        selectionResult.b("permission_denied", e.getMessage(), null);
                        result.b("permission_denied", e.getMessage(), null);
                        break;
                    }
                }
                default:
                    result.c();
                    return;
            }
        } else {
            result.c();
        }
    }

    /**
     * Posts a LocalFolderTask carrying the query ID, error code, error and results list onto the
     * UI thread, so the reply is sent from there.
     */
    public static void replyError(FolderAccess owner, String queryId, ArrayList results, String errorCode, Throwable error) {
        owner.activity.runOnUiThread(new LocalFolderTask(owner, queryId, null, errorCode, error, results, 2));
    }

    /**
     * Copies the document at the URI into a new cache file and returns it, leaving its deletion to
     * the caller; cancellation is checked during the sweep and around every read, and any failure
     * deletes the partial file before rethrowing.
     */
    public final File copyDescriptorToCache(Uri treeUri, CancellationSignal cancellationSignal) throws IOException {
        File cacheDir = activity.getCacheDir();
        synchronized (FolderAccess.cacheLock) {
            // Once per process, remove metadata files left behind by earlier runs.
            if (!cacheCleaned) {
                File[] files = cacheDir.listFiles();

                // listFiles returns null when the directory cannot be read; the copy then fails
                // instead of skipping the sweep.
                if (files == null) {
                    throw new IOException("Unable to list the folder metadata cache");
                }
                for (File file : files) {
                    // A cancel here throws OperationCanceledException and leaves cacheCleaned
                    // false.
                    cancellationSignal.throwIfCanceled();
                    if (file.isFile()) {
                        String name = file.getName();
                        if (StringsKt.startsWith(name, "folder-metadata-", false)) {
                            if (name.endsWith(".audio")) {
                                // Deletes only .audio files with the folder-metadata- prefix but
                                // not this process's prefix, e.g. another run's
                                // folder-metadata-<uuid>-99.audio; this run's files survive.
                                if (!StringsKt.startsWith(name, metadataPrefix, false)) {
                                    if (!file.delete()) {
                                        // A file that will not delete aborts the copy, and
                                        // cacheCleaned stays false so the next copy retries the
                                        // sweep.
                                        throw new IOException("Unable to remove stale folder metadata: " + file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
                cacheCleaned = true;
            }
        }
        cancellationSignal.throwIfCanceled();
        // createTempFile adds random characters between prefix and suffix and creates a new file,
        // so concurrent copies get distinct files.
        File tempFile = File.createTempFile(metadataPrefix, ".audio", activity.getCacheDir());
        try {
            AssetFileDescriptor descriptor = activity.getContentResolver().openAssetFileDescriptor(treeUri, "r", cancellationSignal);
            // A null descriptor from the provider is treated as an I/O failure.
            if (descriptor == null) {
                throw new IOException("Folder provider returned no audio descriptor");
            }
            try {
                FileInputStream input = descriptor.createInputStream();
                try {
                    FileOutputStream output = new FileOutputStream(tempFile);
                    try {
                        // 64 KiB chunks; the signal is checked before and after each blocking
                        // read, so a cancel stops at the next chunk, and a negative read marks the
                        // end.
                        byte[] buffer = new byte[65536];
                        while (true) {
                            cancellationSignal.throwIfCanceled();
                            int read = input.read(buffer);
                            cancellationSignal.throwIfCanceled();
                            if (read < 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                    } catch (Throwable error) {
                        // On success output, input and descriptor are closed innermost first; on
                        // error each is passed to K4_2.a with that error before it propagates.
                        app.compat.K4_2.a(output, error);
                        throw error;
                    }
                    output.close();
                } catch (Throwable error) {
                    app.compat.K4_2.a(input, error);
                    throw error;
                }
                input.close();
            } catch (Throwable error) {
                app.compat.K4_2.a(descriptor, error);
                throw error;
            }
            descriptor.close();
            return tempFile;
        } catch (Throwable error) {
            // Any failure, a cancel included, removes the partial file; a failed delete is only
            // logged so the original error still propagates.
            if (!tempFile.delete()) {
                Log.e("LocalFolderAccess", "Unable to remove incomplete metadata file: " + tempFile.getAbsolutePath());
            }
            throw error;
        }
    }
}
