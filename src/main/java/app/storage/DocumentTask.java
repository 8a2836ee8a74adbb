/*
 * Runs one of several jobs chosen by an integer tag, using six untyped slots whose meaning changes
 * with that tag. Tag 1 lists a document tree folder (or describes one document) through the
 * content resolver, or stages an audio document into the cache, and passes every outcome to
 * FolderAccessHandler.postError with the query token. Tag 2 runs on the UI thread and settles the
 * pending Flutter result held in the handler's activeQueries under that token, deleting a staged
 * file if the query is gone or cancelled. Any other tag reads artwork, or copies music into a temp
 * cache file, for MusicMetadataPlugin, then posts its reply back to the UI thread.
 */
package app.storage;

import plugins.PluginHandler;

import pipeline.CameraHandle;

import io.flutter.plugin.common.MethodChannel;

import processing.SurfaceEdge;

import io.flutter.plugin.common.MethodCall;

import app.callbacks.DispatchTask;

import cache.CacheCleaner;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.DocumentsContract;
import android.util.Log;

import kotlin.ExceptionsKt;

import kotlin.io.CloseableKt;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;


import app.platform2.FolderAccessHandler;
import app.platform2.MusicMetadataPlugin;
import app.platform2.RemoveEntryTask;
import app.platform2.WifiDownloadRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Each instance carries one job, and run() casts the fields according to taskType, so the
 * constructor argument order must match the case being built. For tag 2 the slots are, in order:
 * handler, query token, staged file, error code, throwable and success value.
 */
public final class DocumentTask implements Runnable {
    public final int taskType;
    public final Object signal;
    public final Object documentId;
    public final Object treeUri;
    public final Object request;
    public final Object callback;
    public final Object token;

    /**
     * Takes the six payloads in field order with the tag last; nothing is checked here, so a wrong
     * type only fails at the cast in run().
     */
    public DocumentTask(final Object signal, final Object documentId, final Object treeUri, final Object request, final Object callback, final Object token, final int n) {
        this.taskType = n;
        this.signal = signal;
        this.documentId = documentId;
        this.treeUri = treeUri;
        this.request = request;
        this.callback = callback;
        this.token = token;
    }

    /**
     * Handles tag 1 off the UI thread. The slots are: signal is the cancellation signal,
     * documentId the optional document ID, treeUri the tree URI, request the MethodCall, callback
     * the FolderAccessHandler and token the query token.
     */
    private final void queryFolder() {
        final CancellationSignal cancellationSignal = (CancellationSignal)this.signal;
        final Object documentId = this.documentId;
        final Uri treeUri = (Uri)this.treeUri;
        final String method = (String)((MethodCall)this.request).method;
        final FolderAccessHandler folderAccessHandler = (FolderAccessHandler)this.callback;
        final Activity activity = folderAccessHandler.activity;
        final String token = (String)this.token;

        try {
            // Checked first so that a query cancelled before this worker started does no provider
            // work and reports cancelled.
            cancellationSignal.throwIfCanceled();
            String parentId = (String)documentId;
            // A null ID means the tree's root document; getTreeDocumentId throws
            // IllegalArgumentException for a URI that is not a tree, which maps to invalid_tree
            // below.
            if (parentId == null) {
                parentId = DocumentsContract.getTreeDocumentId(treeUri);
            }
            Uri uri;
            // describe queries the document itself and gets one row for it; any other method lists
            // the children of parentId.
            if (Intrinsics.areEqual(method, "describe")) {
                uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentId);
            } else {
                uri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId);
            }
            // Staging needs an explicit ID; without one, the IllegalArgumentException thrown below
            // is reported as invalid_tree rather than under a code of its own.
            if (Intrinsics.areEqual(method, "stageMetadata")) {
                if (documentId == null) {
                    throw new IllegalArgumentException("An audio document ID is required");
                }
                final Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentId);
                Intrinsics.checkNotNull(buildDocumentUriUsingTree);
                // The copy gets the same cancellation signal, so a long copy can stop early; an
                // IOException from it is reported as file_read_failed.
                final File copyToCache = folderAccessHandler.copyToCache(buildDocumentUriUsingTree, cancellationSignal);
                final String absolutePath = copyToCache.getAbsolutePath();
                // Deliver the staged file path on the UI thread.
                final Runnable runnable = new DocumentTask(folderAccessHandler, token, copyToCache, null, null, absolutePath, 2);
                // Tag 2 receives the query token as documentId, the File so it can be removed if
                // the query was cancelled meanwhile, no error code, and the path as the success
                // value.
                activity.runOnUiThread(runnable);
                return;
            }
            // Columns are read by position 0 to 4 below, so this order must match the getString
            // and getLong indexes.
            final String[] projection = {"document_id", "_display_name", "mime_type", "_size", "last_modified"};
            final ArrayList list = new ArrayList();
            // Passing the signal lets the provider abort the query itself; a cancel then surfaces
            // as OperationCanceledException.
            final Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null, cancellationSignal);
            if (cursor == null) {
                throw new IllegalStateException("Folder provider returned no cursor");
            }
            try {
                // Cancellation is checked on each row, so a large folder stops between rows. ID,
                // name and MIME type are required, and any null one aborts the whole listing as
                // provider_failed.
                while (cursor.moveToNext()) {
                    cancellationSignal.throwIfCanceled();
                    final String childId = cursor.getString(0);
                    if (childId == null) {
                        throw new IllegalStateException("Folder entry has no document ID");
                    }
                    final String displayName = cursor.getString(1);
                    if (displayName == null) {
                        throw new IllegalStateException("Folder entry has no name");
                    }
                    final String mimeType = cursor.getString(2);
                    if (mimeType == null) {
                        throw new IllegalStateException("Folder entry has no MIME type");
                    }
                    final Pair idEntry = new Pair("documentId", childId);
                    final Pair nameEntry = new Pair("name", displayName);
                    final String childUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, childId).toString();
                    final Pair uriEntry = new Pair("uri", childUri);
                    final Pair mimeTypeEntry = new Pair("mimeType", mimeType);
                    // For example, a row with MIME type vnd.android.document/directory gets
                    // isDirectory true; every other type gets false.
                    final Boolean isDirectory = mimeType.equals("vnd.android.document/directory");
                    final Pair directoryEntry = new Pair("isDirectory", isDirectory);
                    // Size and modification time are optional: a null column becomes a null map
                    // value rather than 0, so a caller can tell an unknown value from zero.
                    final Long size = cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3));
                    final Pair sizeEntry = new Pair("size", size);
                    final Long modifiedAt = cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4));
                    // mapOf keeps the pairs in array order, so each entry lists its keys as
                    // documentId, name, uri, mimeType, isDirectory, size, modifiedAt.
                    final Pair[] row = new Pair[7];
                    row[0] = idEntry;
                    final Pair modifiedEntry = new Pair("modifiedAt", modifiedAt);
                    row[1] = nameEntry;
                    row[2] = uriEntry;
                    row[3] = mimeTypeEntry;
                    row[4] = directoryEntry;
                    row[5] = sizeEntry;
                    row[6] = modifiedEntry;
                    list.add(MapsKt.mapOf(row));
                }
                // The error and loading extras are read only after every row has been consumed; an
                // error message becomes the IllegalStateException text and is reported as
                // provider_failed.
                final String error = cursor.getExtras().getString("error");
                if (error != null) {
                    throw new IllegalStateException(error);
                }
                // A provider still loading would give only part of the folder.
                if (cursor.getExtras().getBoolean("loading", false)) {
                    throw new IllegalStateException("Folder provider returned an incomplete listing");
                }
            } catch (final Throwable e) {
                // closeFinally closes the cursor and attaches any close failure to e, then e is
                // rethrown to the outer catches, so the cursor is closed on every path.
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
            // On success the list goes to postError with no code and no throwable; an empty folder
            // yields an empty list.
            FolderAccessHandler.postError(folderAccessHandler, token, list, null, null);
        }
        catch (final OperationCanceledException ex33) {
            FolderAccessHandler.postError(folderAccessHandler, token, null, "cancelled", (Throwable)ex33);
        }
        catch (final SecurityException ex32) {
            FolderAccessHandler.postError(folderAccessHandler, token, null, "permission_denied", (Throwable)ex32);
        }
        catch (final IOException ex31) {
            FolderAccessHandler.postError(folderAccessHandler, token, null, "file_read_failed", (Throwable)ex31);
        }
        catch (final SQLException ex30) {
            FolderAccessHandler.postError(folderAccessHandler, token, null, "provider_failed", (Throwable)ex30);
        }
        catch (final IllegalArgumentException ex29) {
            FolderAccessHandler.postError(folderAccessHandler, token, null, "invalid_tree", (Throwable)ex29);
        }
        catch (final IllegalStateException ex2) {
            // Covers the missing-cursor, null-column, error-extra and loading cases thrown above,
            // the same code as SQLException.
            FolderAccessHandler.postError(folderAccessHandler, token, null, "provider_failed", (Throwable)ex2);
        }
        catch (final UnsupportedOperationException ex3) {
            FolderAccessHandler.postError(folderAccessHandler, token, null, "provider_unsupported", (Throwable)ex3);
        }
    }

    /**
     * Dispatches on taskType; each case casts the same six fields to different types, so values
     * are consistent only in the case that matches the constructor call.
     */
    @Override
    public final void run() {
        final int taskType = this.taskType;
        final Object token = this.token;
        final Object callback = this.callback;
        final Object request = this.request;
        final Object treeUri = this.treeUri;
        final Object documentId = this.documentId;
        final Object signal = this.signal;
        switch (taskType) {
            // Tag 0 passes the five remaining fields unchanged to PluginHandler.linkOutput.
            case 0: {
                ((PluginHandler)signal).linkOutput((CameraHandle)documentId, (CameraHandle)treeUri, (SurfaceEdge)request, (SurfaceEdge)callback, (Map.Entry)token);
                return;
            }
            // Tag 1 runs the folder query on the calling thread.
            case 1: {
                this.queryFolder();
                return;
            }
            // Tag 2 answers a Flutter result, so it must run on the UI thread. The entry is
            // removed before the result is answered, so each query token is answered at most once.
            case 2: {
                final FolderAccessHandler folderAccessHandler = (FolderAccessHandler)signal;
                final String s = (String)documentId;
                final File file = (File)treeUri;
                final String s2 = (String)request;
                final Throwable t = (Throwable)callback;
                // For example, with token q1, remove returns the stored Pair of cancellation
                // signal and Result and clears the entry, so a later cancel finds nothing left to
                // answer.
                final Pair pair2 = (Pair)folderAccessHandler.activeQueries.remove(s);
                if (pair2 != null) {
                    final Object second = pair2.getSecond();
                    if (!((CancellationSignal)pair2.getFirst()).isCanceled()) {
                        // A non-null code means failure: the throwable's message and full stack
                        // trace become the error message and details, and both are null when no
                        // throwable was given.
                        if (s2 != null) {
                            final MethodChannel.Result resultCallback = (MethodChannel.Result)second;
                            String message;
                            if (t != null) {
                                message = t.getMessage();
                            } else {
                                message = null;
                            }
                            Object details = null;
                            if (t != null) {
                                details = ExceptionsKt.stackTraceToString(t);
                            }
                            resultCallback.error(s2, message, details);
                            return;
                        }
                        ((MethodChannel.Result)second).success(token);
                        return;
                    }
                }
                // The query is gone or cancelled: drop the staged file and report the cancellation.
                if (file != null && !file.delete()) {
                    // A failed delete is only logged; the cancellation reply below is still sent.
                    Log.e("LocalFolderAccess", "Unable to remove abandoned metadata file: " + file.getAbsolutePath());
                }
                // This is also reached when the entry exists but its signal is cancelled; a
                // missing entry sends no reply, because its Result is no longer held here.
                if (pair2 != null) {
                    final MethodChannel.Result second = (MethodChannel.Result)pair2.getSecond();
                    if (second != null) {
                        second.error("cancelled", "Folder query was cancelled", (Object)null);
                    }
                }
                return;
            }
            // Any other tag serves MusicMetadataPlugin off the UI thread. The slots are: signal is
            // the MethodCall, documentId the cancellation signal, treeUri the plugin, request the
            // audio Uri, callback the Result and token an optional entry key.
            default: {
                final String method = (String)((MethodCall)signal).method;
                final CancellationSignal cancellationSignal = (CancellationSignal)documentId;
                final MusicMetadataPlugin musicMetadataPlugin = (MusicMetadataPlugin)treeUri;
                final Activity previlege = musicMetadataPlugin.activity;
                final Uri uri = (Uri)request;
                final MethodChannel.Result methodResult = (MethodChannel.Result)callback;
                final String s3 = (String)token;
                try {
                    try {
                        // Every method except stageMetadata is handled as an artwork read; the
                        // retriever is released in finally even if setDataSource throws.
                        if (!Intrinsics.areEqual(method, "stageMetadata")) {
                            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            byte[] embeddedPicture;
                            try {
                                mediaMetadataRetriever.setDataSource(previlege, uri);
                                embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
                            }
                            finally {
                                mediaMetadataRetriever.release();
                            }
                            // The picture bytes go back to the UI thread with the Result; they are
                            // null when the media has no embedded image.
                            final Runnable runnable = new WifiDownloadRunnable(musicMetadataPlugin, methodResult, embeddedPicture, 2);
                            previlege.runOnUiThread(runnable);
                            return;
                        }
                        // Staging requires a signal; a null one throws NullPointerException, which
                        // none of the catches below handle, though the finally still runs.
                        Intrinsics.checkNotNull(cancellationSignal);
                        cancellationSignal.throwIfCanceled();
                        final File cacheDir = previlege.getCacheDir();
                        // The cache directory goes to CacheCleaner before a new temp file is
                        // created there, with a cancellation check on each side.
                        CacheCleaner.clean(cacheDir);
                        cancellationSignal.throwIfCanceled();
                        // createTempFile sits outside the delete-on-failure try, so if it fails
                        // there is no file to remove, and its IOException maps to
                        // music_metadata_io.
                        final File tempFile = File.createTempFile(MusicMetadataPlugin.idPrefix, ".audio", previlege.getCacheDir());
                        try {
                            final InputStream openInputStream = previlege.getContentResolver().openInputStream(uri);
                            // A null stream is turned into an IOException so that it gets the same
                            // io code as a read failure.
                            if (openInputStream == null) {
                                throw new IOException("Device music provider returned no stream");
                            }
                            try {
                                Intrinsics.checkNotNull(tempFile);
                                final FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                                try {
                                    // Copies at most 65536 bytes per read. A 150000-byte stream
                                    // needs at least three writes, for example 65536, 65536 and
                                    // 18928, before read returns -1.
                                    final byte[] array = new byte[65536];
                                    while (true) {
                                        // Checking before and after each blocking read stops the
                                        // copy within one chunk of a cancel, and the resulting
                                        // exception deletes the partial file.
                                        cancellationSignal.throwIfCanceled();
                                        final int read = openInputStream.read(array);
                                        cancellationSignal.throwIfCanceled();
                                        if (read < 0) {
                                            break;
                                        }
                                        fileOutputStream.write(array, 0, read);
                                    }
                                }
                                catch (final Throwable e) {
                                    // Each stream is closed with closeFinally on failure and by
                                    // the explicit close on success, so the output is closed
                                    // before the file is handed on.
                                    CloseableKt.closeFinally(fileOutputStream, e);
                                    throw e;
                                }
                                fileOutputStream.close();
                            }
                            catch (final Throwable e) {
                                CloseableKt.closeFinally(openInputStream, e);
                                throw e;
                            }
                            // The temp file is passed to the UI thread only after both streams are
                            // closed.
                            openInputStream.close();
                            previlege.runOnUiThread(new DispatchTask(musicMetadataPlugin, methodResult, cancellationSignal, tempFile, 13));
                        }
                        catch (final Throwable e) {
                            // Never leave a partly copied file behind in the cache.
                            if (!tempFile.delete()) {
                                // A failed delete is only logged, and the original error is still
                                // rethrown so it can be mapped below.
                                Log.e("SystemMusic", "Unable to remove incomplete metadata file: " + tempFile.getAbsolutePath());
                            }
                            throw e;
                        }
                    }
                    catch (final OperationCanceledException ex39) {
                        // Cancelled, permission_denied and invalid_music_media are shared by both
                        // paths. The state and io codes use music_artwork only for the exact
                        // method artwork, so any other non-staging method gets music_metadata
                        // codes.
                        musicMetadataPlugin.postError(methodResult, "cancelled", (Throwable)ex39);
                    }
                    catch (final SecurityException ex38) {
                        musicMetadataPlugin.postError(methodResult, "permission_denied", (Throwable)ex38);
                    }
                    catch (final IllegalArgumentException ex37) {
                        musicMetadataPlugin.postError(methodResult, "invalid_music_media", (Throwable)ex37);
                    }
                    catch (final IllegalStateException ex4) {
                        String s4;
                        if (Intrinsics.areEqual(method, "artwork")) {
                            s4 = "music_artwork_failed";
                        }
                        else {
                            s4 = "music_metadata_failed";
                        }
                        musicMetadataPlugin.postError(methodResult, s4, (Throwable)ex4);
                    }
                    catch (final IOException ex2) {
                        String s5;
                        if (Intrinsics.areEqual(method, "artwork")) {
                            s5 = "music_artwork_io";
                        }
                        else {
                            s5 = "music_metadata_io";
                        }
                        musicMetadataPlugin.postError(methodResult, s5, (Throwable)ex2);
                    }
                }
                finally {
                    // This runs on every exit, including exceptions that no catch handles, so a
                    // non-null token always has its entry removal posted to the UI thread.
                    if (s3 != null) {
                        final Runnable runnable2 = new RemoveEntryTask(musicMetadataPlugin, s3, 0);
                        previlege.runOnUiThread(runnable2);
                    }
                }
                return;
            }
        }
    }
}
