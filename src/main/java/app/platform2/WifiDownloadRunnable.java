/*
 * One Runnable class carrying three untyped slots and a kind code; run picks the job by that code:
 * running a download task on a queue's network, reading a contact photo, answering a pending
 * metadata result once, removing an incomplete saved photo, sending photo save or cleanup errors,
 * tearing down a download request, finishing it on the main thread, and, for any other code,
 * setting up the emoji font loader. Kind 6 runs on the request's executor after the connection
 * future completes and posts kind 7, which stores the outcome and answers listeners. Kind 3 posts
 * kind 5 on failure.
 */
package app.platform2;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import app.widget.EmojiInitCallback;
import app.widget.FontProviders;
import kotlin.io.ByteStreamsKt;

import kotlin.ExceptionsKt;

import app.emoji.EmojiInitRequest;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodChannel;


import kotlin.jvm.internal.Intrinsics;

import app.fonts.FontCallback;
import app.fonts.FontLoaderHelper;
import app.fonts.FontResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class WifiDownloadRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The meaning and type of first, second and third depend on kind; a wrong pairing fails with a
     * ClassCastException in run.
     */
    public WifiDownloadRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((DownloadCoordinator) this.first).runTask((DownloadTask) this.second, ((TaskQueue) this.third).network);
                break;
            case 1: {
                Long contactId = (Long) this.first;
                Activity activity = ((ContactsHandler) this.second).activity;
                MethodChannel.Result result = (MethodChannel.Result) this.third;
                try {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.longValue());
                    Intrinsics.checkNotNullExpressionValue(uri, "withAppendedId(...)");
                    // A contact with no photo yields a null stream, and the reply carries null
                    // bytes.
                    InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), uri);
                    byte[] photo;
                    if (stream == null) {
                        photo = null;
                    } else {
                        try {
                            photo = ByteStreamsKt.readBytes(stream);
                        } catch (Throwable readError) {
                            // Close the stream, keeping the read failure as the primary exception
                            CloseableKt.closeFinally(stream, readError);
                            throw readError;
                        }
                        // On success the stream is closed after reading; a failing read closes it
                        // inside the catch instead.
                        stream.close();
                    }
                    activity.runOnUiThread(new ReplyRunnable(result, photo, 1));
                    break;
                } catch (SecurityException e) {
                    activity.runOnUiThread(new PermissionDeniedReplyTask(result, e, 1));
                    break;
                } catch (IOException e) {
                    activity.runOnUiThread(new IoFailureReplyTask(result, e, 0));
                    break;
                }
            }
            case 2: {
                MusicMetadataPlugin plugin = (MusicMetadataPlugin) this.first;
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                byte[] data = (byte[]) this.third;
                // Removing the result from the set guards against answering it twice; if it is no
                // longer in the set, nothing is sent.
                if (plugin.resultSet.remove(result)) {
                    result.success(data);
                    break;
                }
                break;
            }
            case 3: {
                PhotoSaver photoSaver = (PhotoSaver) this.first;
                Object destination = this.second;
                MethodChannel.Result result = (MethodChannel.Result) this.third;
                Set pendingUris = photoSaver.pendingUris;
                Activity activity = photoSaver.activity;
                // A destination not pending cleanup gets a reply without any deletion.
                if (!pendingUris.contains(destination)) {
                    activity.runOnUiThread(new ReplyTask(result, 1));
                    break;
                } else {
                    try {
                        // failures is a static map of pairs; the first pair whose first element
                        // equals the destination supplies the error to rethrow, which sends it to
                        // the catch and the cleanup-failed reply.
                        Collection failures = PhotoSaver.failures.values();
                        Intrinsics.checkNotNullExpressionValue(failures, "<get-values>(...)");
                        Iterator iterator = failures.iterator();
                        Object match = null;
                        while (iterator.hasNext()) {
                            Object candidate = iterator.next();
                            if (Intrinsics.areEqual(((Pair) candidate).getFirst(), destination)) {
                                match = candidate;
                                break;
                            }
                        }
                        Pair failure = (Pair) match;
                        if (failure != null) {
                            throw sneakyThrow((Throwable) failure.getSecond());
                        }
                        // Exactly one row must be deleted; zero or several rows count as failure,
                        // for example a URI whose row is already gone returns 0.
                        if (activity.getContentResolver().delete(Uri.parse((String) destination), null, null) != 1) {
                            throw new IOException("Could not remove incomplete photo " + destination);
                        }
                        // The destination leaves the pending set only after a successful delete,
                        // so after any failure it stays pending.
                        pendingUris.remove(destination);
                        activity.runOnUiThread(new ReplyTask(result, 2));
                        break;
                    } catch (Exception e) {
                        // Reuses this class with kind 5 to send the cleanup error with its
                        // destination on the UI thread.
                        activity.runOnUiThread(new WifiDownloadRunnable(result, e, destination, 5));
                        break;
                    }
                }
            }
            case 4: {
                // Builds the photo save error details: type, stack, one map per suppressed cleanup
                // exception, and the destination when the cause is a WrappedIOException.
                MethodChannel.Result result = (MethodChannel.Result) this.first;
                Throwable error = (Exception) this.second;
                Exception cause = (Exception) this.third;
                String message = error.getMessage();
                String name = error.getClass().getName();
                Pair typePair = new Pair("type", name);
                String stack = ExceptionsKt.stackTraceToString(error);
                Pair stackPair = new Pair("stack", stack);
                Throwable[] suppressed = error.getSuppressed();
                Intrinsics.checkNotNullExpressionValue(suppressed, "getSuppressed(...)");
                // For example, an error with two suppressed exceptions yields a two-element
                // cleanupErrors list, each entry with type, message and stack.
                ArrayList content = new ArrayList(suppressed.length);
                for (Throwable cleanupException : suppressed) {
                    Pair[] pair2ArrOf = new Pair[3];
                    pair2ArrOf[0] = new Pair("type", cleanupException.getClass().getName());
                    pair2ArrOf[1] = new Pair("message", cleanupException.getMessage());
                    pair2ArrOf[2] = new Pair("stack", ExceptionsKt.stackTraceToString(cleanupException));
                    content.add(MapsKt.mapOf(pair2ArrOf));
                }
                Pair cleanupErrors = new Pair("cleanupErrors", content);
                // Any other cause, or none, gives a null destination.
                WrappedIOException wrapped = cause instanceof WrappedIOException ? (WrappedIOException) cause : null;
                String destination = wrapped != null ? wrapped.detail : null;
                result.error("photo_save_failed", message, MapsKt.mapOf(typePair, stackPair, cleanupErrors, new Pair("destination", destination)));
                break;
            }
            case 5: {
                // Same shape as the save error but without cleanup errors, with the destination
                // taken directly from the third slot.
                MethodChannel.Result result = (MethodChannel.Result) this.first;
                Pair[] details = new Pair[3];
                Throwable error = (Exception) this.second;
                Object destination = this.third;
                String message = error.getMessage();
                details[0] = new Pair("type", error.getClass().getName());
                details[1] = new Pair("stack", ExceptionsKt.stackTraceToString(error));
                details[2] = new Pair("destination", destination);
                result.error("photo_cleanup_failed", message, MapsKt.mapOf(details));
                break;
            }
            case 6: {
                CompletableFuture completableFuture = (CompletableFuture) this.first;
                DownloadRequest request = (DownloadRequest) this.second;
                WifiDownloadPlugin plugin = (WifiDownloadPlugin) this.third;
                ConcurrentHashMap activeDownloads = WifiDownloadPlugin.activeDownloads;
                // Blocks this request thread until the dispatch task completes the future with a
                // ConnectResult; its error seeds the combined error.
                ConnectResult connectResult = (ConnectResult) completableFuture.join();
                Exception exception2 = connectResult.error;
                Exception requestError = request.error;
                // A recorded request error is merged in; otherwise the output stream is closed and
                // cleared, folding any close failure into the result.
                if (requestError != null) {
                    exception2 = WifiDownloadPlugin.mergeErrors(exception2, requestError);
                } else {
                    try {
                        OutputStream outputStream = request.outputStream;
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        request.outputStream = null;
                    } catch (IOException e3) {
                        exception2 = WifiDownloadPlugin.mergeErrors(exception2, e3);
                    } catch (RuntimeException e4) {
                        exception2 = WifiDownloadPlugin.mergeErrors(exception2, e4);
                    }
                }
                // The input stream is closed in every case, and each cleanup failure is added as
                // suppressed instead of ending cleanup early.
                try {
                    InputStream inputStream = request.inputStream;
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    request.inputStream = null;
                } catch (IOException e5) {
                    exception2 = WifiDownloadPlugin.mergeErrors(exception2, e5);
                } catch (RuntimeException e6) {
                    exception2 = WifiDownloadPlugin.mergeErrors(exception2, e6);
                }
                // A connection different from the one in the result is disconnected here; the same
                // connection is only cleared, and only when connecting reported no error.
                if (request.connection != connectResult.connection) {
                    try {
                        HttpURLConnection httpURLConnection = request.connection;
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                        request.connection = null;
                    } catch (RuntimeException e7) {
                        exception2 = WifiDownloadPlugin.mergeErrors(exception2, e7);
                    }
                } else if (connectResult.error == null) {
                    request.connection = null;
                }
                // Only a teardown that ends with an error is recorded in the shared error map.
                if (exception2 != null) {
                    WifiDownloadPlugin.activeDownloads.put(request, exception2);
                }
                // Shutting down the request executor rejects work queued after this point; this
                // task itself still completes.
                request.executor.shutdown();
                // Kind 7 finishes the request on the main thread.
                plugin.mainHandler.post(new WifiDownloadRunnable(request, exception2, plugin, 7));
                break;
            }
            case 7: {
                DownloadRequest request = (DownloadRequest) this.first;
                Exception exception3 = (Exception) this.second;
                WifiDownloadPlugin plugin = (WifiDownloadPlugin) this.third;
                ConcurrentHashMap activeDownloads = WifiDownloadPlugin.activeDownloads;
                // Setting result and done lets a later close call be answered directly by
                // finishRequest.
                request.result = exception3;
                Object engine = request.engine;
                ArrayList listeners = request.listeners;
                request.done = true;
                // Only a clean finish removes the id from requests, and only if it still maps to
                // this request; a failed request stays registered, so later close calls get its
                // error.
                if (exception3 == null) {
                    plugin.requests.remove(request.id, request);
                }
                for (Object resultSink : listeners) {
                    // Only callers from the engine that is still attached get an answer
                    if (engine == plugin.engineToken) {
                        if (exception3 == null) {
                            ((MethodChannel.Result) resultSink).success(null);
                        } else {
                            WifiDownloadPlugin.reportError((MethodChannel.Result) resultSink, exception3);
                        }
                    }
                }
                // Listeners are cleared even when skipped, so a detached engine's callers are
                // dropped without an answer.
                listeners.clear();
                // A failure that no attached caller could receive is logged instead.
                if (engine != plugin.engineToken && exception3 != null) {
                    Log.e("WiFiDownload", "Detached close failed", exception3);
                    break;
                }
                break;
            }
            default: {
                // Looks up the emoji font provider; without one, or on any failure, the callback
                // is failed and the given thread pool shut down.
                EmojiInitRequest emojiInitRequest = (EmojiInitRequest) this.first;
                EmojiInitCallback emojiInitCallback = (EmojiInitCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    FontResult fontResult = FontProviders.find(emojiInitRequest.config);
                    if (fontResult == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontLoaderHelper fontLoaderHelper = (FontLoaderHelper) fontResult.loader;
                    // The executor is assigned under the loader's value lock, and the listener
                    // added next gets the same pool.
                    synchronized (fontLoaderHelper.value) {
                        fontLoaderHelper.executor = threadPoolExecutor;
                    }
                    fontResult.loader.addListener(new FontCallback(emojiInitCallback, threadPoolExecutor));
                } catch (Throwable e) {
                    emojiInitCallback.fail(e);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
