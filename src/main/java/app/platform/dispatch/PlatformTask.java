/*
 * Packs up to four arguments and an integer selector into one Runnable, so that a platform
 * callback, a background job or its reply can be queued on a handler, executor or UI thread and
 * run later. run() casts the four untyped slots to the types the chosen branch expects. It then
 * forwards them to a web view message channel, a camera capture callback or a method result, or it
 * does blocking work and posts a follow-up task. Some branches chain: icon processing posts a
 * kind-10 task with its error, and the download branch posts kind 18, 19 or 20 to the plugin's
 * main handler. The music branches read the pending sets on their service objects to decide
 * whether a reply is still owed, and the photo branch reads the saver's pending ids to decide
 * whether to save at all.
 */
package app.platform.dispatch;

import callbacks.ResultHolder;

import calls.MethodCall;

import T4.f_2;
import T4.m_2;
import T4.o_2;

import errors.ErrorLogger;

import instances.InstanceManager;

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

import app.compat.E_2;
import app.compat.K4_2;

import app.platform.CallbackTask;
import app.platform.PlatformViewContext;
import app.platform.ReplyAdapter;
import app.platform.WebViewClientWrapper;

import app.bridge.BitmapCacheTask;
import app.bridge.ByteResultRunnable;
import app.bridge.CalendarAccess;
import app.bridge.CodedException;
import app.bridge.DownloadPlugin;
import app.bridge.DownloadSession;
import app.bridge.IconProcessor;
import app.bridge.OperationTask;
import app.bridge.PhotoSaver;
import app.bridge.PhotoWriteException;
import app.bridge.RemoveKeyRunnable;
import app.bridge.ResultRunnable;
import app.bridge.SystemMusicService;
import app.bridge.WifiDownloadPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.tika.pipes.async.b_2;
import org.json.JSONObject;

import w5.a_2;

import messaging.ChannelConfig;
import messaging.MessageChannelHost;

import camera.CaptureCallbackHolder;

import channels.MessageChannel;

import pigeon.PigeonHost;

import tasks.ResultErrorTask;

import status.NativeStatusException;

import results.MethodResult;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several deferred platform callbacks, selected by {@link #kind}.
 */
public final class PlatformTask implements Runnable {
    /**
     * Selects the branch taken in run(). Kinds 0 to 20 have their own cases, and any other value,
     * including a negative one, falls to the default channel attachment.
     */
    public final int kind;
    /**
     * The four payload slots are untyped, and their meaning depends entirely on kind. run() casts
     * them without checking, so a slot of the wrong type fails with ClassCastException only when
     * the task runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * General constructor: arguments fill the slots in order, with kind last. For example, new
     * PlatformTask(result, code, e, details, 10) stores the result in first and the details map in
     * fourth.
     */
    public PlatformTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        // The local copies are named in reverse: value5 is first, value4 is second, value3 is
        // third and value2 is fourth. Every cast below relies on this mapping.
        int taskKind = kind;
        Object value2 = fourth;
        Object value3 = third;
        Object value4 = second;
        Object value5 = first;
        switch (taskKind) {
            // Kinds 0 and 5 behave the same way: each forwards a code, a message and an untyped
            // details object to the holder's error sink.
            case 0:
                ((ErrorCallbackHolder) value5).sink.error((String) value4, (String) value3, value2);
                return;
            case 1: {
                // Kinds 1 to 4 share one shape. Each casts the wrapper and three callback
                // arguments, rejects nulls, and sends all four as a list on a channel named for
                // that callback.
                WebViewClientWrapper wrapper = (WebViewClientWrapper) value5;
                WebView viewArg2 = (WebView) value4;
                Message dontResendArg2 = (Message) value3;
                Message resendArg2 = (Message) value2;
                PlatformViewContext viewContext = wrapper.api;
                ResultHolder callbackHolder = new ResultHolder(12);
                // Each checkNotNullParameter call throws when its argument is null, so a null view
                // or message stops the task before anything is sent.
                Intrinsics.checkNotNullParameter(viewArg2, "viewArg");
                Intrinsics.checkNotNullParameter(dontResendArg2, "dontResendArg");
                Intrinsics.checkNotNullParameter(resendArg2, "resendArg");
                PigeonHost api = viewContext.registrar;
                // getClass() only dereferences the registrar, so a null registrar fails here
                // rather than deeper in the send.
                api.getClass();
                InstanceManager manager = (InstanceManager) api.instanceManager;
                // If the wrapper is not in the instance manager, the callback is logged as a
                // missing-instance error and nothing is sent. The other three web view branches
                // follow the same rule.
                if (!manager.containsInstance(wrapper)) {
                    ErrorLogger.log("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                    return;
                }
                f_2 binaryMessenger = (f_2) api.binaryMessenger;
                m_2 codec = api.getCodec();
                // The list order (wrapper, view, then the two messages) sets the order of the
                // values sent. The reply goes to a ReplyAdapter built around the fresh
                // ResultHolder.
                new MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, null, 10).send(CollectionsKt.listOf(new Object[]{wrapper, viewArg2, dontResendArg2, resendArg2}), new ReplyAdapter(callbackHolder, 10));
                return;
            }
            case 2: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) value5;
                WebView viewArg4 = (WebView) value4;
                SslErrorHandler handlerArg = (SslErrorHandler) value3;
                SslError errorArg = (SslError) value2;
                PlatformViewContext viewContext = wrapper.api;
                ResultHolder callbackHolder = new ResultHolder(12);
                Intrinsics.checkNotNullParameter(viewArg4, "viewArg");
                Intrinsics.checkNotNullParameter(handlerArg, "handlerArg");
                Intrinsics.checkNotNullParameter(errorArg, "errorArg");
                PigeonHost api = viewContext.registrar;
                api.getClass();
                InstanceManager manager = (InstanceManager) api.instanceManager;
                // This is the same registration check as in the form resubmission branch. With an
                // unregistered wrapper, the SSL error is only logged and neither the handler nor
                // the error is sent.
                if (!manager.containsInstance(wrapper)) {
                    ErrorLogger.log("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                    return;
                }
                f_2 binaryMessenger = (f_2) api.binaryMessenger;
                m_2 codec = api.getCodec();
                // The values are packed as wrapper, view, error handler, error, matching the order
                // of the null checks above.
                Object[] argumentsList = {wrapper, viewArg4, handlerArg, errorArg};
                new MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec, null, 10).send(CollectionsKt.listOf(argumentsList), new ReplyAdapter(callbackHolder, 11));
                return;
            }
            case 3: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) value5;
                WebView webViewArg2 = (WebView) value4;
                WebResourceRequest requestArg = (WebResourceRequest) value3;
                WebResourceError errorArg = (WebResourceError) value2;
                PlatformViewContext viewContext = wrapper.api;
                ResultHolder callbackHolder = new ResultHolder(12);
                Intrinsics.checkNotNullParameter(webViewArg2, "webViewArg");
                Intrinsics.checkNotNullParameter(requestArg, "requestArg");
                Intrinsics.checkNotNullParameter(errorArg, "errorArg");
                PigeonHost api = viewContext.registrar;
                api.getClass();
                InstanceManager manager = (InstanceManager) api.instanceManager;
                // An unregistered wrapper means the request error is logged and dropped, just as
                // in the branches above.
                if (!manager.containsInstance(wrapper)) {
                    ErrorLogger.log("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                    return;
                }
                f_2 binaryMessenger = (f_2) api.binaryMessenger;
                m_2 codec = api.getCodec();
                Object[] argumentsList = {wrapper, webViewArg2, requestArg, errorArg};
                new MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null, 10).send(CollectionsKt.listOf(argumentsList), new ReplyAdapter(callbackHolder, 7));
                return;
            }
            case 4: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) value5;
                WebView webViewArg = (WebView) value4;
                WebResourceRequest requestArg2 = (WebResourceRequest) value3;
                WebResourceResponse responseArg = (WebResourceResponse) value2;
                PlatformViewContext viewContext = wrapper.api;
                ResultHolder callbackHolder = new ResultHolder(12);
                Intrinsics.checkNotNullParameter(webViewArg, "webViewArg");
                Intrinsics.checkNotNullParameter(requestArg2, "requestArg");
                Intrinsics.checkNotNullParameter(responseArg, "responseArg");
                PigeonHost api = viewContext.registrar;
                api.getClass();
                InstanceManager manager = (InstanceManager) api.instanceManager;
                // An unregistered wrapper means the HTTP error is logged and dropped without a
                // channel message.
                if (!manager.containsInstance(wrapper)) {
                    ErrorLogger.log("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                    return;
                }
                f_2 binaryMessenger = (f_2) api.binaryMessenger;
                m_2 codec = api.getCodec();
                Object[] argumentsList = {wrapper, webViewArg, requestArg2, responseArg};
                // The second ReplyAdapter argument differs for each callback: 10, 11, 7 and 0 in
                // kinds 1 to 4. Keep each value paired with its channel name when editing these
                // branches.
                new MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec, null, 10).send(CollectionsKt.listOf(argumentsList), new ReplyAdapter(callbackHolder, 0));
                return;
            }
            case 5:
                ((ErrorCallbackHolder) value5).sink.error((String) value4, (String) value3, value2);
                return;
            case 6: {
                // Kinds 6, 7 and 8 relay camera capture events to the callback stored in the
                // holder, cast to the platform CaptureCallback. If that field holds anything else,
                // the cast fails.
                CaptureCallbackHolder holder = (CaptureCallbackHolder) value5;
                CameraCaptureSession session = (CameraCaptureSession) value4;
                CaptureRequest request = (CaptureRequest) value3;
                TotalCaptureResult result = (TotalCaptureResult) value2;
                CameraCaptureSession.CaptureCallback callback = (CameraCaptureSession.CaptureCallback) holder.callback;
                callback.onCaptureCompleted(session, request, result);
                return;
            }
            case 7: {
                CaptureCallbackHolder holder2 = (CaptureCallbackHolder) value5;
                CameraCaptureSession session2 = (CameraCaptureSession) value4;
                CaptureRequest request2 = (CaptureRequest) value3;
                CaptureResult result2 = (CaptureResult) value2;
                CameraCaptureSession.CaptureCallback callback2 = (CameraCaptureSession.CaptureCallback) holder2.callback;
                // The progress event carries a partial CaptureResult in fourth, while kind 6 needs
                // a TotalCaptureResult there.
                callback2.onCaptureProgressed(session2, request2, result2);
                return;
            }
            case 8: {
                CaptureCallbackHolder holder3 = (CaptureCallbackHolder) value5;
                CameraCaptureSession session3 = (CameraCaptureSession) value4;
                CaptureRequest request3 = (CaptureRequest) value3;
                CaptureFailure failure2 = (CaptureFailure) value2;
                CameraCaptureSession.CaptureCallback callback3 = (CameraCaptureSession.CaptureCallback) holder3.callback;
                // The failure branch expects a CaptureFailure in fourth rather than a result, so
                // callers must fill that slot with the failure object.
                callback3.onCaptureFailed(session3, request3, failure2);
                return;
            }
            case 9: {
                MethodCall call = (MethodCall) value5;
                // The call's method string picks the decoder below. A null or unlisted value falls
                // back to generic icon processing.
                String method = (String) call.method;
                IconProcessor processor = (IconProcessor) value4;
                Handler handler = processor.handler;
                byte[] bytes = (byte[]) value3;
                MethodResult result = (MethodResult) value2;
                try {
                    byte[] output;
                    // Switching on a null String throws NullPointerException, so the null case is
                    // tested before the switch and routed to processIcon.
                    if (method == null) {
                        output = processor.processIcon(bytes);
                    } else {
                        switch (method) {
                            case "pdf":
                                output = processor.processPdf(bytes);
                                break;
                            // These three names share one static decoder that also receives the
                            // name: "heic" runs decodeImage("heic", bytes). "pdf" and every other
                            // value use instance methods.
                            case "avif":
                            case "avis":
                            case "heic":
                                Intrinsics.checkNotNullExpressionValue(method, "method");
                                output = IconProcessor.decodeImage(method, bytes);
                                break;
                            default:
                                output = processor.processIcon(bytes);
                                break;
                        }
                    }
                    // Successful output is handed back through the processor's handler, so the
                    // result is completed on that handler's thread, not on the thread running this
                    // task.
                    handler.post(new ByteResultRunnable(result, output, 0));
                    return;
                } catch (Exception e) {
                    // Only Exception is caught, so an Error escapes run(). A CodedException
                    // supplies its own code when that code is non-null; any other failure is
                    // reported as icon_material_failed.
                    CodedException codedException = (e instanceof CodedException) ? (CodedException) e : null;
                    String code = codedException != null && codedException.code != null ? codedException.code : "icon_material_failed";
                    Pair[] entries = new Pair[6];
                    entries[0] = new Pair("type", e.getClass().getName());
                    // The native status is looked up on the exception itself and then on its
                    // direct cause only. A NativeStatusException nested two levels deep therefore
                    // yields a null nativeStatus.
                    NativeStatusException statusException = e instanceof NativeStatusException ? (NativeStatusException) e : null;
                    if (statusException == null) {
                        Throwable cause = e.getCause();
                        statusException = cause instanceof NativeStatusException ? (NativeStatusException) cause : null;
                    }
                    Integer nativeStatus = statusException != null ? Integer.valueOf(statusException.status.code) : null;
                    entries[1] = new Pair("nativeStatus", nativeStatus);
                    Throwable cause2 = e.getCause();
                    entries[2] = new Pair("causeType", cause2 != null ? cause2.getClass().getName() : null);
                    Throwable cause3 = e.getCause();
                    entries[3] = new Pair("causeMessage", cause3 != null ? cause3.getMessage() : null);
                    entries[4] = new Pair("detail", codedException != null ? codedException.details : null);
                    entries[5] = new Pair("stack", E_2.b(e));
                    // The details map always has these six keys. Only type, taken from the
                    // exception's class name, is certain to be non-null.
                    Map details = MapsKt.mapOf(entries);
                    // Errors go back through the same handler as successes, in a kind-10 task
                    // whose slots hold result, code, exception and details in that order.
                    handler.post(new PlatformTask(result, code, e, details, 10));
                    return;
                }
            }
            case 10:
                ((MethodResult) value5).error((String) value4, ((Exception) value3).getMessage(), value2);
                return;
            case 11: {
                Long begin = (Long) value5;
                Long end = (Long) value4;
                // Kind 11 queries calendar instances between two millisecond bounds. A null begin
                // or end throws on unboxing inside the try and is reported like any other failure.
                Activity activity = ((CalendarAccess) value3).activity;
                MethodResult result = (MethodResult) value2;
                try {
                    // The Instances URI takes the range as two appended ids, begin first and end
                    // second; swapping them changes the queried range.
                    Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                    ContentUris.appendId(uriBuilder, begin);
                    ContentUris.appendId(uriBuilder, end);
                    // The cursor getters below rely on these positions: 0 event_id, 1 begin, 2
                    // end, 3 title, 4 allDay, 5 eventLocation, 6 description, 7 calendar_id, 8
                    // calendar_displayName, 9 calendar_color. Reordering the array breaks every
                    // read.
                    String[] projection = {"event_id", "begin", "end", "title", "allDay",
                            "eventLocation", "description", "calendar_id", "calendar_displayName",
                            "calendar_color"};
                    ArrayList events = new ArrayList();
                    Cursor cursor = activity.getContentResolver().query(uriBuilder.build(),
                            projection, null, null, "begin ASC");
                    // A null cursor is turned into an exception so that it takes the same error
                    // route through the outer catch as any query failure.
                    if (cursor == null) {
                        throw new IllegalStateException("Calendar provider returned no cursor");
                    }
                    // Records whatever the loop throws so the finally step receives it together
                    // with the cursor. The exception is still rethrown to the outer catch.
                    Throwable throwable = null;
                    try {
                        while (cursor.moveToNext()) {
                            // The id joins calendar id, event id and instance start. For example,
                            // calendar 3, event 42 and begin 5000 give "3:42:5000", so separate
                            // instances of one event get distinct ids.
                            String eventId = cursor.getLong(7) + ":" + cursor.getLong(0) + ":" + cursor.getLong(1);
                            Pair[] entries = new Pair[12];
                            entries[0] = new Pair("id", eventId);
                            entries[1] = new Pair("systemId", String.valueOf(cursor.getLong(0)));
                            entries[2] = new Pair("startMs", cursor.getLong(1));
                            entries[3] = new Pair("endMs", cursor.getLong(2));
                            // allDayUtc and allDay both come from column 4, so the two entries are
                            // always equal.
                            entries[4] = new Pair("allDayUtc", cursor.getInt(4) == 1);
                            entries[5] = new Pair("title", cursor.getString(3));
                            entries[6] = new Pair("allDay", cursor.getInt(4) == 1);
                            entries[7] = new Pair("location", cursor.getString(5));
                            entries[8] = new Pair("notes", cursor.getString(6));
                            entries[9] = new Pair("calendarId",
                                    String.valueOf(cursor.getLong(7)));
                            entries[10] = new Pair("calendarTitle", cursor.getString(8));
                            // isNull is checked first, so a missing color becomes null rather than
                            // whatever getInt returns for a null column.
                            entries[11] = new Pair("calendarColor", cursor.isNull(9)
                                    ? (Object) null : (Object) cursor.getInt(9));
                            final Map event = MapsKt.mapOf(entries);
                            events.add(event);
                        }
                    } catch (Throwable e) {
                        throwable = e;
                        throw e;
                    } finally {
                        K4_2.a(cursor, throwable);
                    }
                    // The rows are already sorted by begin ascending, and the whole list is
                    // delivered on the UI thread.
                    activity.runOnUiThread(new ResultRunnable(result, events, 1));
                    return;
                } catch (Exception e) {
                    // Any exception, including the null-cursor one and unboxing failures, is sent
                    // to the UI thread in a b_2 task together with the result.
                    activity.runOnUiThread(new b_2(result, e, 26));
                    return;
                }
            }
            case 12:
                ((DownloadPlugin) value5).invokeAsync((String) ((MethodCall) value4).method, (JSONObject) value3,
                        (MethodResult) value2);
                return;
            case 13: {
                SystemMusicService service3 = (SystemMusicService) value5;
                Activity activity2 = service3.activity;
                CancellationSignal signal2 = (CancellationSignal) value3;
                MethodResult result2 = (MethodResult) value2;
                String id3 = (String) value4;
                try {
                    // The query runs on the current thread with the cancellation signal. On
                    // success, the service, id, result, signal and tracks go to the UI thread in a
                    // CallbackTask.
                    Map tracks2 = service3.queryTracks(signal2);
                    activity2.runOnUiThread(new CallbackTask(service3, id3, result2, signal2, tracks2, 3));
                    return;
                } catch (OperationCanceledException exception2) {
                    service3.replyError(result2, "cancelled", exception2);
                    return;
                } catch (SecurityException exception3) {
                    service3.replyError(result2, "permission_denied", exception3);
                    return;
                } catch (SQLException exception4) {
                    service3.replyError(result2, "music_query_failed", exception4);
                    return;
                } catch (IllegalArgumentException exception5) {
                    service3.replyError(result2, "invalid_music_query", exception5);
                    return;
                } catch (Throwable throwable) {
                    service3.replyError(result2, "music_query_failed", throwable);
                    return;
                } finally {
                    // This runs on every outcome. On success it is queued after the CallbackTask,
                    // so the key for id3 is removed on the UI thread only after that task.
                    activity2.runOnUiThread(new RemoveKeyRunnable(service3, id3, 1));
                }
            }
            case 14: {
                SystemMusicService service4 = (SystemMusicService) value5;
                MethodResult result3 = (MethodResult) value4;
                CancellationSignal signal3 = (CancellationSignal) value3;
                File file = (File) value2;
                // Removing the result from pendingResults both tests and claims it. True means no
                // other path has replied, and the removal stops any later path from replying
                // again.
                boolean own = service4.pendingResults.remove(result3);
                // The file path is returned only when the result was still owed and the read was
                // not cancelled.
                if (own && !signal3.isCanceled()) {
                    result3.success(file.getAbsolutePath());
                } else {
                    // Otherwise the file is unwanted, so it is deleted; a failed delete is only
                    // logged.
                    if (!file.delete()) {
                        StringBuilder stringBuilder = new StringBuilder("Unable to remove abandoned metadata file: ");
                        stringBuilder.append(file.getAbsolutePath());
                        Log.e("SystemMusic", stringBuilder.toString());
                    }
                    // Only the path that still owned the result reports cancellation. A result
                    // already removed elsewhere gets no second reply.
                    if (own) {
                        result3.error("cancelled", "Music metadata read cancelled", null);
                    }
                }
                return;
            }
            case 15: {
                SystemMusicService service5 = (SystemMusicService) value5;
                o_2 callback4 = (o_2) value3;
                String code3 = (String) value4;
                Throwable throwable2 = (Throwable) value2;
                // Kind 15 uses the same claim-by-removal rule as kind 14. The error goes through
                // callback4 only if it was still pending, so a failure arriving after another
                // reply is dropped silently.
                if (service5.pendingResults.remove(callback4)) {
                    callback4.b(code3, throwable2.getMessage(),
                            E_2.b(throwable2));
                    return;
                }
                return;
            }
            case 16: {
                String photoId = (String) value4;
                PhotoSaver photoSaver = (PhotoSaver) value5;
                Activity activity3 = photoSaver.activity;
                byte[] data = (byte[]) value3;
                MethodResult result4 = (MethodResult) value2;
                // A null photo id skips the pending check and always saves. A non-null id must
                // still be in pendingUris; otherwise nothing is saved and the result gets a
                // ResultErrorTask.
                if (photoId == null || photoSaver.pendingUris.contains(photoId)) {
                    try {
                        String uri = photoSaver.savePhoto(photoId, data);
                        activity3.runOnUiThread(new OperationTask(result4, uri, 3));
                    } catch (Exception e) {
                        // A PhotoWriteException is unwrapped to its stored cause when that cause
                        // is non-null. Both the unwrapped and the caught exception reach
                        // BitmapCacheTask on the UI thread.
                        PhotoWriteException writeException = e instanceof PhotoWriteException
                                ? (PhotoWriteException) e : null;
                        Exception original = writeException != null ? writeException.cause : null;
                        if (original == null) {
                            original = e;
                        }
                        activity3.runOnUiThread(new BitmapCacheTask(result4, original, e, 5));
                    }
                    return;
                }
                activity3.runOnUiThread(new ResultErrorTask(result4, 7));
                return;
            }
            case 17: {
                a_2 callable = (a_2) value5;
                WifiDownloadPlugin plugin3 = (WifiDownloadPlugin) value4;
                Handler handler = plugin3.mainHandler;
                DownloadSession session2 = (DownloadSession) value3;
                MethodResult result5 = (MethodResult) value2;
                try {
                    // The callable runs on this thread. Its value, of any type, goes to the main
                    // handler in a kind-18 task along with session, plugin and result.
                    Object task = callable.b();
                    handler.post(new PlatformTask(session2, plugin3,
                            result5, task, 18));
                } catch (RuntimeException exception7) {
                    handler.post(new PlatformTask(session2, plugin3,
                            result5, exception7, 20));
                } catch (Exception exception6) {
                    // Only I/O failures are reported; other checked exceptions pass through.
                    if (!(exception6 instanceof IOException)) {
                        // rethrow lets the original checked exception leave run() unwrapped. The
                        // throw keyword only satisfies the compiler, because rethrow never
                        // returns.
                        throw rethrow(exception6);
                    }
                    handler.post(new PlatformTask(session2, plugin3,
                            result5, exception6, 19));
                }
                return;
            }
            case 18: {
                DownloadSession session3 = (DownloadSession) value5;
                WifiDownloadPlugin plugin4 = (WifiDownloadPlugin) value4;
                MethodResult result6 = (MethodResult) value3;
                // Reference equality with the plugin's current ownerToken decides whether the
                // session still belongs to this plugin. If it does not, the value is dropped with
                // no reply and no log.
                if (session3.owner == plugin4.ownerToken) {
                    result6.success(value2);
                    return;
                }
                return;
            }
            case 19: {
                DownloadSession session4 = (DownloadSession) value5;
                WifiDownloadPlugin plugin5 = (WifiDownloadPlugin) value4;
                MethodResult result7 = (MethodResult) value3;
                IOException exception8 = (IOException) value2;
                // Kinds 19 and 20 apply the same owner test. A detached session's I/O or runtime
                // failure is only logged, and the result gets no reply.
                if (session4.owner == plugin5.ownerToken) {
                    WifiDownloadPlugin.replyError(result7, exception8);
                    return;
                } else {
                    Log.e("WiFiDownload", "Detached request failed", exception8);
                    return;
                }
            }
            case 20: {
                DownloadSession session5 = (DownloadSession) value5;
                WifiDownloadPlugin plugin6 = (WifiDownloadPlugin) value4;
                MethodResult result8 = (MethodResult) value3;
                RuntimeException exception9 = (RuntimeException) value2;
                if (session5.owner == plugin6.ownerToken) {
                    WifiDownloadPlugin.replyError(result8, exception9);
                    return;
                } else {
                    Log.e("WiFiDownload", "Detached request failed", exception9);
                    return;
                }
            }
            default: {
                // Any kind not matched above attaches the host using the channel config, executor
                // and pigeon host from the first to fourth slots.
                final MessageChannelHost host = (MessageChannelHost) value5;
                final ChannelConfig channelConfig = (ChannelConfig) value4;
                final Executor executor = (Executor) value3;
                final PigeonHost pigeonHost = (PigeonHost) value2;
                host.attach(channelConfig, executor, pigeonHost);
            }
        }
    }

    /**
     * Shortcut constructor for kind 16. Its parameters come as photo id, saver, bytes, result,
     * unlike the slot order, so the id lands in second and the saver in first.
     */
    public PlatformTask(String second, PhotoSaver first, byte[] third, MethodResult fourth) {
        kind = 16;
        this.second = second;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Shortcut constructor for kind 15. Its parameters come as service, callback, code, throwable
     * and are stored in first, third, second and fourth.
     */
    public PlatformTask(SystemMusicService first, o_2 third, String second, Throwable fourth) {
        kind = 15;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * Shortcut constructor for kind 13. After the service in first, the signal goes to third, the
     * result to fourth and the id to second.
     */
    public PlatformTask(SystemMusicService first, CancellationSignal third, MethodResult fourth, String second) {
        kind = 13;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.second = second;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site, T is inferred as RuntimeException, so the cast is unchecked and
        // erased. The original exception object is thrown as is, whether or not it is checked.
        throw (T) thrown;
    }
}
