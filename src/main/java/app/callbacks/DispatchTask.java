/*
 * Runs one of about twenty deferred callbacks chosen by an integer case index, with four untyped
 * operands whose meaning depends on that case. Cases 0–3 forward WebView client events to the Dart
 * side over a BasicMessageChannel, and cases 5–7 forward camera capture events to a wrapped
 * CaptureCallback. The remaining cases do plugin work for icon conversion, calendar queries, music
 * metadata, photo saving and Wi‑Fi downloads. Slow work runs where the task is executed, and the
 * MethodChannel.Result is then answered on the main thread through follow-up tasks, several of
 * them new DispatchTask instances with a later case index.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.SQLException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.net.http.SslError;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.OperationCanceledException;
import android.provider.CalendarContract;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import kotlin.ExceptionsKt;

import kotlin.io.CloseableKt;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;


import io.flutter.plugin.common.BasicMessageChannel;

import app.reflect.ReflectionChain;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.Pair;

import app.suppliers.ThrowingSupplier;

import com.google.android.gms.common.api.ApiException;

import app.messaging.MessageSender;

import app.config.ConfigHolder;
import app.config.ConfigRequest;

import app.instance.InstanceManager;
import app.instance.VoidReplyHandler;

import app.tasks.CaptureCallbackHolder;

import app.platform2.CalendarHandler;
import app.platform2.ErrorReplyTask;
import app.platform2.IconMaterialException;
import app.platform2.IconMaterialHandler;
import app.platform2.MusicMetadataPlugin;
import app.platform2.PhotoSaver;
import app.platform2.RemoveEntryTask;
import app.platform2.ReplyRunnable;
import app.platform2.ReplyTask;
import app.platform2.SystemDownloadsPlugin;
import app.platform2.WifiDownloadPlugin;
import app.platform2.WifiDownloadRunnable;
import app.platform2.DownloadRequest;
import app.platform2.WrappedIOException;

import plugins.PluginHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Operands are stored untyped and cast only in run(), so a wrong operand type for a case shows up
 * as a ClassCastException at run time, not at construction.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(): 0–20 are explicit cases, and any other value, including a
     * negative one, falls to the configuration default.
     */
    public final int caseIndex;
    /**
     * Operand roles differ per case; for example, it is the WebView client in cases 0–3 but the
     * MethodChannel.Result in case 9.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Stores the operands without checking them; the constructor argument order puts caseIndex
     * last.
     */
    public DispatchTask(Object first, Object second, Object third, Object fourth, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        // Operands are copied into locals once; the fields are final, so this does not change
        // behaviour.
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.caseIndex) {
            case 0: {
                WebViewClientCallback client = (WebViewClientCallback) first;
                WebView view = (WebView) second;
                Message dontResend = (Message) third;
                Message resend = (Message) fourth;
                // The client's Flutter API supplies the plugin handler, whose target is the
                // instance manager and whose config is the messenger.
                WebViewClientFlutterApi api = client.flutterApi;
                VoidReplyHandler replyHandler = new VoidReplyHandler(11);
                PluginHandler registrar = api.pluginHandler;
                // Sends nothing when the client was never registered with, or has left, the
                // instance manager; the event is dropped after a warning.
                if (!((InstanceManager) registrar.target).contains(client)) {
                    ReflectionChain.warn("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                    return;
                }
                BinaryMessenger messenger = (BinaryMessenger) registrar.config;
                MessageCodec<Object> codec = registrar.getStreamHandler();
                // The Dart side receives the four objects as one list in the order client, view,
                // dontResend, resend; the codec turns known native instances into their
                // identifiers.
                new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec).send(CollectionsKt.listOf(new Object[]{client, view, dontResend, resend}), new ReplyCallback(replyHandler, 24));
                return;
            }
            case 1: {
                WebViewClientCallback client = (WebViewClientCallback) first;
                WebView view = (WebView) second;
                SslErrorHandler handler = (SslErrorHandler) third;
                SslError error = (SslError) fourth;
                WebViewClientFlutterApi api = client.flutterApi;
                VoidReplyHandler replyHandler = new VoidReplyHandler(11);
                PluginHandler registrar = api.pluginHandler;
                // Same guard as case 0: an unregistered client means the SSL error callback is
                // only logged.
                if (!((InstanceManager) registrar.target).contains(client)) {
                    ReflectionChain.warn("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                    return;
                }
                BinaryMessenger messenger = (BinaryMessenger) registrar.config;
                MessageCodec<Object> codec = registrar.getStreamHandler();
                // The SslErrorHandler itself is sent, so the Dart side decides whether to proceed
                // or cancel through that handler instance.
                new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec).send(CollectionsKt.listOf(new Object[]{client, view, handler, error}), new ReplyCallback(replyHandler, 25));
                return;
            }
            case 2: {
                WebViewClientCallback client = (WebViewClientCallback) first;
                WebView view = (WebView) second;
                WebResourceRequest request = (WebResourceRequest) third;
                WebResourceError error = (WebResourceError) fourth;
                WebViewClientFlutterApi api = client.flutterApi;
                VoidReplyHandler replyHandler = new VoidReplyHandler(11);
                PluginHandler registrar = api.pluginHandler;
                if (!((InstanceManager) registrar.target).contains(client)) {
                    ReflectionChain.warn("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                    return;
                }
                BinaryMessenger messenger = (BinaryMessenger) registrar.config;
                MessageCodec<Object> codec = registrar.getStreamHandler();
                // Payload order is client, view, request, error, matching the channel's
                // four-argument message.
                new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec).send(CollectionsKt.listOf(new Object[]{client, view, request, error}), new ReplyCallback(replyHandler, 21));
                return;
            }
            case 3: {
                WebViewClientCallback client = (WebViewClientCallback) first;
                WebView view = (WebView) second;
                WebResourceRequest request = (WebResourceRequest) third;
                WebResourceResponse response = (WebResourceResponse) fourth;
                WebViewClientFlutterApi api = client.flutterApi;
                VoidReplyHandler replyHandler = new VoidReplyHandler(11);
                PluginHandler registrar = api.pluginHandler;
                if (!((InstanceManager) registrar.target).contains(client)) {
                    ReflectionChain.warn("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                    return;
                }
                BinaryMessenger messenger = (BinaryMessenger) registrar.config;
                MessageCodec<Object> codec = registrar.getStreamHandler();
                // Unlike case 2, the fourth element is the HTTP response, not a WebResourceError.
                new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec).send(CollectionsKt.listOf(new Object[]{client, view, request, response}), new ReplyCallback(replyHandler, 14));
                return;
            }
            case 4: {
                MessageSender sender = (MessageSender) first;
                String code = (String) second;
                String message = (String) third;
                // The channel receives code, message and an untyped details payload taken straight
                // from the fourth operand.
                sender.channel.send(code, message, fourth);
                return;
            }
            case 5: {
                CaptureCallbackHolder holder = (CaptureCallbackHolder) first;
                CameraCaptureSession session = (CameraCaptureSession) second;
                CaptureRequest request = (CaptureRequest) third;
                TotalCaptureResult captureResult = (TotalCaptureResult) fourth;
                ((CameraCaptureSession.CaptureCallback) holder.callback).onCaptureCompleted(session, request, captureResult);
                return;
            }
            case 6: {
                CaptureCallbackHolder holder = (CaptureCallbackHolder) first;
                CameraCaptureSession session = (CameraCaptureSession) second;
                CaptureRequest request = (CaptureRequest) third;
                CaptureResult partialResult = (CaptureResult) fourth;
                ((CameraCaptureSession.CaptureCallback) holder.callback).onCaptureProgressed(session, request, partialResult);
                return;
            }
            case 7: {
                CaptureCallbackHolder holder = (CaptureCallbackHolder) first;
                CameraCaptureSession session = (CameraCaptureSession) second;
                CaptureRequest request = (CaptureRequest) third;
                CaptureFailure failure = (CaptureFailure) fourth;
                ((CameraCaptureSession.CaptureCallback) holder.callback).onCaptureFailed(session, request, failure);
                return;
            }
            case 8: {
                // The method name of the call selects the conversion path, and the byte payload is
                // carried separately in the third operand.
                String method = ((MethodCall) first).method;
                IconMaterialHandler iconHandler = (IconMaterialHandler) second;
                Handler mainHandler = iconHandler.mainHandler;
                byte[] bytes = (byte[]) third;
                MethodChannel.Result methodResult = (MethodChannel.Result) fourth;
                try {
                    // Routing example: "heic", "avif" or "avis" decode to PNG with the name passed
                    // as the format, "pdf" renders the first page, and any other name or a null
                    // one runs subject segmentation.
                    if (method != null) {
                        switch (method) {
                            case "heic":
                            case "avif":
                            case "avis":
                                bytes = IconMaterialHandler.decodeToPng(bytes, method);
                                break;
                            case "pdf":
                                bytes = iconHandler.renderPdfFirstPage(bytes);
                                break;
                            default:
                                bytes = iconHandler.segmentSubject(bytes);
                        }
                    } else {
                        bytes = iconHandler.segmentSubject(bytes);
                    }
                    // Success is posted to the main handler, so the result is answered on that
                    // thread, not on the worker running this task.
                    mainHandler.post(new ReplyRunnable(methodResult, bytes, 0));
                    return;
                } catch (Exception e) {
                    boolean isIconError = e instanceof IconMaterialException;
                    IconMaterialException iconError = isIconError ? (IconMaterialException) e : null;
                    String errorCode;
                    // Uses the exception's own code only for an IconMaterialException with a
                    // non-null code; every other failure gets "icon_material_failed".
                    String code = (iconError == null || (errorCode = iconError.code) == null) ? "icon_material_failed" : errorCode;
                    Pair[] details = new Pair[6];
                    details[0] = new Pair("type", e.getClass().getName());
                    boolean isApiException = e instanceof ApiException;
                    ApiException apiException = isApiException ? (ApiException) e : null;
                    if (apiException == null) {
                        Throwable cause = e.getCause();
                        // The ApiException is found on the exception itself or one cause level
                        // down, not deeper; for example, a RuntimeException wrapping an
                        // ApiException with status 7 reports nativeStatus 7.
                        apiException = cause instanceof ApiException ? (ApiException) cause : null;
                    }
                    details[1] = new Pair("nativeStatus", apiException != null ? Integer.valueOf(apiException.getStatusCode()) : null);
                    Throwable causeForType = e.getCause();
                    // Cause type and message are null when the exception has no cause; the map
                    // still has all six keys.
                    details[2] = new Pair("causeType", causeForType != null ? causeForType.getClass().getName() : null);
                    Throwable causeForMessage = e.getCause();
                    details[3] = new Pair("causeMessage", causeForMessage != null ? causeForMessage.getMessage() : null);
                    IconMaterialException detailSource = isIconError ? (IconMaterialException) e : null;
                    // Only an IconMaterialException contributes extra details; for other
                    // exceptions "detail" is null.
                    details[4] = new Pair("detail", detailSource != null ? detailSource.details : null);
                    details[5] = new Pair("stack", ExceptionsKt.stackTraceToString(e));
                    // Failures are re-posted as case 9 on the main handler, so the error reaches
                    // the MethodChannel.Result on the same thread a success would.
                    mainHandler.post(new DispatchTask(methodResult, code, e, MapsKt.mapOf(details), 9));
                    return;
                }
            }
            case 9:
                ((MethodChannel.Result) first).error((String) second, ((Exception) third).getMessage(), fourth);
                return;
            case 10: {
                Long startMs = (Long) first;
                Long endMs = (Long) second;
                Activity activity = ((CalendarHandler) third).activity;
                MethodChannel.Result methodResult = (MethodChannel.Result) fourth;
                try {
                    // The Instances URI is extended with the start and end times as two id path
                    // segments, giving the query's time window in milliseconds.
                    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                    ContentUris.appendId(builder, startMs);
                    ContentUris.appendId(builder, endMs);
                    // Column positions in this array are the indexes read below: 0 event id, 1
                    // begin, 2 end, 3 title, 4 all-day flag, 5 location, 6 description, 7 calendar
                    // id, 8 calendar name, 9 colour.
                    String[] projection = {"event_id", "begin", "end", "title", "allDay", "eventLocation", "description", "calendar_id", "calendar_displayName", "calendar_color"};
                    ArrayList events = new ArrayList();
                    Cursor cursor = activity.getContentResolver().query(builder.build(), projection, null, null, "begin ASC");
                    // A null cursor is turned into an exception so the outer catch reports it as
                    // an error instead of an empty list.
                    if (cursor == null) {
                        throw new IllegalStateException("Calendar provider returned no cursor");
                    }
                    try {
                        while (cursor.moveToNext()) {
                            Pair[] event = new Pair[12];
                            // The id joins calendar id, event id and begin time, so two
                            // occurrences of one recurring event stay distinct; calendar 3, event
                            // 42 starting at 1000 gives "3:42:1000".
                            event[0] = new Pair("id", cursor.getLong(7) + ":" + cursor.getLong(0) + ":" + cursor.getLong(1));
                            event[1] = new Pair("systemId", String.valueOf(cursor.getLong(0)));
                            event[2] = new Pair("startMs", Long.valueOf(cursor.getLong(1)));
                            event[3] = new Pair("endMs", Long.valueOf(cursor.getLong(2)));
                            event[4] = new Pair("allDayUtc", Boolean.valueOf(cursor.getInt(4) == 1));
                            event[5] = new Pair("title", cursor.getString(3));
                            event[6] = new Pair("allDay", Boolean.valueOf(cursor.getInt(4) == 1));
                            event[7] = new Pair("location", cursor.getString(5));
                            event[8] = new Pair("notes", cursor.getString(6));
                            event[9] = new Pair("calendarId", String.valueOf(cursor.getLong(7)));
                            event[10] = new Pair("calendarTitle", cursor.getString(8));
                            // Checks isNull first because getInt on a null column yields 0, which
                            // would be read as a real colour.
                            event[11] = new Pair("calendarColor", cursor.isNull(9) ? null : Integer.valueOf(cursor.getInt(9)));
                            events.add(MapsKt.mapOf(event));
                        }
                    } catch (Throwable failure) {
                        // Closes the cursor, keeping the original failure, before rethrowing it.
                        CloseableKt.closeFinally(cursor, failure);
                        throw failure;
                    }

                    // Reached only after every row is read; the failure path closes the cursor in
                    // the catch above instead.
                    cursor.close();
                    // The collected event maps are handed to a task run on the UI thread, which
                    // answers the result; an empty window produces an empty list.
                    activity.runOnUiThread(new app.tasks.DispatchTask(methodResult, events, 8));
                    return;
                } catch (Exception e) {
                    // Any Exception from building the URI, querying or reading rows, including the
                    // rethrown cursor failure, is reported on the UI thread.
                    activity.runOnUiThread(new ErrorReplyTask(methodResult, e, 0));
                    return;
                }
            }
            case 11: {
                SystemDownloadsPlugin plugin = (SystemDownloadsPlugin) first;
                MethodCall methodCall = (MethodCall) second;
                JSONObject arguments = (JSONObject) third;
                MethodChannel.Result methodResult = (MethodChannel.Result) fourth;
                String method = methodCall.method;
                // Passes the call's method name with the pre-parsed JSON arguments; how and on
                // which thread the result is answered is left to the plugin.
                plugin.callAsync(method, arguments, methodResult);
                return;
            }
            case 12: {
                MusicMetadataPlugin plugin = (MusicMetadataPlugin) first;
                Activity activity = plugin.activity;
                CancellationSignal signal = (CancellationSignal) second;
                MethodChannel.Result methodResult = (MethodChannel.Result) third;
                String requestKey = (String) fourth;
                try {
                    // The cancellation signal is passed to the query, so a cancel from the Dart
                    // side can surface as OperationCanceledException.
                    Map tracks = plugin.queryTracks(signal);
                    // The track map goes to the UI thread with the request key and signal, so that
                    // task can still check for cancellation before answering.
                    activity.runOnUiThread(new MusicQueryRunnable(plugin, requestKey, methodResult, signal, tracks));
                } catch (OperationCanceledException e) {
                    // Each expected failure type maps to its own error code: cancelled,
                    // permission_denied, music_query_failed or invalid_music_query.
                    plugin.postError(methodResult, "cancelled", e);
                } catch (SecurityException e) {
                    plugin.postError(methodResult, "permission_denied", e);
                } catch (SQLException e) {
                    plugin.postError(methodResult, "music_query_failed", e);
                } catch (IllegalArgumentException e) {
                    plugin.postError(methodResult, "invalid_music_query", e);
                } finally {
                    // Runs on success, on a mapped error and on an unmapped exception alike, and
                    // is queued after the success runnable, so the request key is removed after
                    // the result is handled.
                    activity.runOnUiThread(new RemoveEntryTask(plugin, requestKey, 1));
                }
                return;
            }
            case 13: {
                MusicMetadataPlugin plugin = (MusicMetadataPlugin) first;
                MethodChannel.Result methodResult = (MethodChannel.Result) second;
                CancellationSignal signal = (CancellationSignal) third;
                File metadataFile = (File) fourth;
                // Removing the result from the pending set claims the right to answer it; if
                // another path already removed it, this task must not reply again.
                boolean removed = plugin.resultSet.remove(methodResult);
                // Only a still-pending, uncancelled request gets the file path; in every other
                // case the written file is unused and is deleted.
                if (removed && !signal.isCanceled()) {
                    methodResult.success(metadataFile.getAbsolutePath());
                } else {
                    if (!metadataFile.delete()) {
                        // A failed delete is only logged; the result is still answered or left
                        // alone as below.
                        Log.e("SystemMusic", "Unable to remove abandoned metadata file: " + metadataFile.getAbsolutePath());
                    }

                    if (removed) {
                        // A request claimed here but cancelled gets an explicit cancelled error,
                        // so the Dart side is not left waiting.
                        methodResult.error("cancelled", "Music metadata read cancelled", null);
                    }
                }
                return;
            }
            case 14: {
                MusicMetadataPlugin plugin = (MusicMetadataPlugin) first;
                MethodChannel.Result sink = (MethodChannel.Result) second;
                String code = (String) third;
                Exception fieldsException = (Exception) fourth;
                // The same pending-set gate as case 13 ensures at most one reply per result; the
                // stack trace is sent as the details string.
                if (plugin.resultSet.remove(sink)) {
                    sink.error(code, fieldsException.getMessage(), ExceptionsKt.stackTraceToString(fieldsException));
                }
                return;
            }
            case 15: {
                String targetUri = (String) first;
                PhotoSaver saver = (PhotoSaver) second;
                Activity activity = saver.activity;
                byte[] photoBytes = (byte[]) third;
                MethodChannel.Result methodResult = (MethodChannel.Result) fourth;
                // A non-null target URI that is not in the pending set is answered without saving;
                // a null target always saves to a new location.
                if (targetUri != null && !saver.pendingUris.contains(targetUri)) {
                    activity.runOnUiThread(new ReplyTask(methodResult, 0));
                } else {
                    try {
                        // The saved URI string is handed to a UI-thread task to answer the result.
                        String savedUri = saver.savePhoto(photoBytes, targetUri);
                        activity.runOnUiThread(new app.tasks.DispatchTask(methodResult, savedUri, 15));
                    } catch (Exception inAppEx) {
                        WrappedIOException wrapped = inAppEx instanceof WrappedIOException ? (WrappedIOException) inAppEx : null;
                        Exception wrappedCause;
                        // Unwraps a WrappedIOException to its cause when it has one, so the
                        // channel reports the underlying error while the original exception is
                        // also passed on.
                        Exception channelEx = (wrapped == null || (wrappedCause = wrapped.cause) == null) ? inAppEx : wrappedCause;

                        activity.runOnUiThread(new WifiDownloadRunnable(methodResult, channelEx, inAppEx, 4));
                    }
                }
                return;
            }
            case 16: {
                ThrowingSupplier download = (ThrowingSupplier) first;
                WifiDownloadPlugin plugin = (WifiDownloadPlugin) second;
                Handler mainHandler = plugin.mainHandler;
                DownloadRequest request = (DownloadRequest) third;
                MethodChannel.Result methodResult = (MethodChannel.Result) fourth;
                ConcurrentHashMap activeDownloads = WifiDownloadPlugin.activeDownloads;
                try {
                    // The supplier can throw IOException without declaring it; this lets the handler below compile.
                    if (false) {
                        throw (IOException) null;
                    }
                    // Runs the download on the current thread, and every outcome is sent back to
                    // the main handler as case 17, 18 or 19.
                    Object result = download.get();
                    mainHandler.post(new DispatchTask(request, plugin, methodResult, result, 17));
                } catch (IOException ioEx) {
                    // An IOException thrown by the supplier becomes case 18 and a RuntimeException
                    // becomes case 19; other throwables are not caught here.
                    mainHandler.post(new DispatchTask(request, plugin, methodResult, ioEx, 18));
                } catch (RuntimeException runtimeEx) {
                    mainHandler.post(new DispatchTask(request, plugin, methodResult, runtimeEx, 19));
                }
                return;
            }
            case 17: {
                DownloadRequest request = (DownloadRequest) first;
                WifiDownloadPlugin plugin = (WifiDownloadPlugin) second;
                MethodChannel.Result methodResult = (MethodChannel.Result) third;
                Object result = fourth;
                ConcurrentHashMap activeDownloads = WifiDownloadPlugin.activeDownloads;
                // Reference equality with the plugin's current engine token drops results of
                // requests made for an earlier engine; such a result is discarded without any
                // reply.
                if (request.engine == plugin.engineToken) {
                    methodResult.success(result);
                }
                return;
            }
            case 18: {
                DownloadRequest request = (DownloadRequest) first;
                WifiDownloadPlugin plugin = (WifiDownloadPlugin) second;
                MethodChannel.Result methodResult = (MethodChannel.Result) third;
                IOException ioEx = (IOException) fourth;
                ConcurrentHashMap activeDownloads = WifiDownloadPlugin.activeDownloads;
                // For a detached request the error is only logged, and its MethodChannel.Result is never
                // answered.
                if (request.engine == plugin.engineToken) {
                    WifiDownloadPlugin.reportError(methodResult, ioEx);
                } else {
                    Log.e("WiFiDownload", "Detached request failed", ioEx);
                }
                return;
            }
            case 19: {
                DownloadRequest request = (DownloadRequest) first;
                WifiDownloadPlugin plugin = (WifiDownloadPlugin) second;
                MethodChannel.Result methodResult = (MethodChannel.Result) third;
                RuntimeException runtimeEx = (RuntimeException) fourth;
                ConcurrentHashMap activeDownloads = WifiDownloadPlugin.activeDownloads;
                if (request.engine == plugin.engineToken) {
                    // Mirrors case 18 for runtime failures: reported only for the current engine,
                    // otherwise just logged.
                    WifiDownloadPlugin.reportError(methodResult, runtimeEx);
                } else {
                    Log.e("WiFiDownload", "Detached request failed", runtimeEx);
                }
                return;
            }
            case 20: {
                MessageSender sender = (MessageSender) first;
                String code = (String) second;
                String message = (String) third;
                // Forwards code, message and details to the sender's channel exactly as case 4
                // does.
                sender.channel.send(code, message, fourth);
                return;
            }
            default:
                ((ConfigHolder) first).configure((ConfigRequest) second, (Executor) third, (PluginHandler) fourth);
                return;
        }
    }
}
