/*
 * Flutter plugin that serves open, read and close calls for network-bound download requests over a
 * method channel. Each open creates a DownloadRequest registered by id in requests and tagged with
 * the current engine token; work for it runs on that request's own single-thread executor. Close
 * hands the request to finishRequest, which starts teardown once and answers waiting callers when
 * the teardown runnable reports back on the main thread. Detaching from the engine clears the
 * token, closes every registered request and shuts the shared executor down.
 */
package app.platform2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import kotlin.ExceptionsKt;

import app.reading.ReadRunnable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.common.MethodCall;



import app.tasks.DispatchTask;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WifiDownloadPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Shared across plugin instances: maps a request to the error its teardown produced; only a
     * teardown that ends with an error adds an entry.
     */
    public static final ConcurrentHashMap activeDownloads = new ConcurrentHashMap();

    public MethodChannel channel;
    public final ConnectivityManager connectivityManager;
    /**
     * A fresh object per attachment; requests keep the token they were opened under, and a
     * mismatch marks them as belonging to a detached engine.
     */
    public Object engineToken;
    public ExecutorService executor;
    public final Handler mainHandler;
    public final ConcurrentHashMap requests;

    public WifiDownloadPlugin(Context context) {
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newCachedThreadPool();
        this.requests = new ConcurrentHashMap();
    }

    /**
     * Registers the caller, if any, as a listener. On the first call it marks the request started,
     * runs a dispatch task with a new future on the shared executor, and queues the teardown
     * runnable, which waits on that future, on the request executor. On later calls the caller is
     * answered here only if teardown is done, from its stored result; otherwise it waits in
     * listeners for the teardown runnable. A null caller, as on detach, adds no listener.
     */
    public final void finishRequest(DownloadRequest downloadRequest, MethodChannel.Result methodResult) {
        if (methodResult != null) {
            downloadRequest.listeners.add(methodResult);
        }
        if (downloadRequest.started) {
            if (downloadRequest.done) {
                Exception downloadError = downloadRequest.result;
                if (methodResult != null) {
                    downloadRequest.listeners.remove(methodResult);
                    if (downloadError != null) {
                        reportError(methodResult, downloadError);
                    } else {
                        methodResult.success(null);
                    }
                }
            }
            return;
        }
        downloadRequest.started = true;
        downloadRequest.cancelled = true;
        CompletableFuture completableFuture = new CompletableFuture();
        this.executor.execute(new DispatchTask(downloadRequest, completableFuture, 16));

        // Queued behind any open or read already on the request executor, so teardown runs after
        // them.
        downloadRequest.executor.execute(new WifiDownloadRunnable(completableFuture, downloadRequest, this, 6));
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        this.engineToken = new Object();
        if (this.executor.isShutdown()) {
            this.executor = Executors.newCachedThreadPool();
        }
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.lordatix.ultrapod/wifi_download");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        this.engineToken = null;
        MethodChannel methodChannel = this.channel;
        Intrinsics.checkNotNull(methodChannel);
        methodChannel.setMethodCallHandler(null);
        this.channel = null;

        // Each request not yet closing starts teardown with no caller; answers to its earlier
        // callers are skipped later because the engine token is now null.
        for (Object request : this.requests.values()) {
            Intrinsics.checkNotNullExpressionValue(request, "next(...)");
            finishRequest((DownloadRequest) request, null);
        }
        this.executor.shutdown();
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result methodResult) {
        DownloadRequest downloadRequest;
        Intrinsics.checkNotNullParameter(methodCall, "call");

        String str = (String) methodCall.method;
        boolean areEqual = Intrinsics.areEqual(str, "open");
        ConcurrentHashMap concurrentHashMap = this.requests;
        if (areEqual) {
            String str2 = (String) methodCall.argument("id");
            String str3 = (String) methodCall.argument("url");
            String str4 = (String) methodCall.argument("method");
            byte[] bArr = (byte[]) methodCall.argument("body");
            Map headers = (Map) methodCall.argument("headers");
            Boolean bool = (Boolean) methodCall.argument("followRedirects");
            Number number = (Number) methodCall.argument("maxRedirects");
            Integer num = number != null ? number.intValue() : null;
            // All seven arguments must be present and maxRedirects must not be negative; for
            // example a maxRedirects of 2.0 becomes 2, while -1 is rejected.
            if (str2 == null || str3 == null || str4 == null || bArr == null || headers == null || bool == null || num == null || num.intValue() < 0) {
                methodResult.error("wifi_download_arguments", "Invalid request arguments", null);
                return;
            }
            Object obj = this.engineToken;
            Intrinsics.checkNotNull(obj);
            DownloadRequest downloadRequest2 = new DownloadRequest(str2, obj);
            // putIfAbsent makes claiming the id atomic; a losing duplicate shuts down its unused
            // executor and reports the existing owner.
            Object obj2 = concurrentHashMap.putIfAbsent(str2, downloadRequest2);
            ExecutorService requestExecutor = downloadRequest2.executor;
            if (obj2 != null) {
                requestExecutor.shutdown();
                methodResult.error("wifi_download_owner_exists", "Request already exists", str2);
                return;
            } else {
                WifiBoundRequest wifiBoundRequest = new WifiBoundRequest(this, str3, num, str4, bArr, headers, downloadRequest2, bool);
                requestExecutor.execute(new app.callbacks.DispatchTask(wifiBoundRequest, this, downloadRequest2, methodResult, 16));
                return;
            }
        }
        if (Intrinsics.areEqual(str, "read") || Intrinsics.areEqual(str, "close")) {
            Object obj3 = methodCall.arguments;
            String str5 = obj3 instanceof String ? (String) obj3 : null;
            if (str5 == null) {
                downloadRequest = null;
            } else {
                downloadRequest = (DownloadRequest) concurrentHashMap.get(str5);
            }
            if (downloadRequest != null && downloadRequest.engine == this.engineToken) {
                if (Intrinsics.areEqual(str, "close")) {
                    finishRequest(downloadRequest, methodResult);
                    return;
                } else if (downloadRequest.started) {
                    reportError(methodResult, new WifiDownloadClosedException());
                    return;
                } else {
                    ReadRunnable readRunnable = new ReadRunnable(downloadRequest, 4);
                    downloadRequest.executor.execute(new app.callbacks.DispatchTask(readRunnable, this, downloadRequest, methodResult, 16));
                    return;
                }
            } else {
                methodResult.error("wifi_download_owner_missing", "No matching request", str5);
                return;
            }
        }
        methodResult.notImplemented();
    }

    /**
     * Keeps the first error as primary and attaches the second as suppressed unless both are the
     * same object; with no first error the second is returned as is, which may be null.
     */
    public static Exception mergeErrors(Exception exc, Exception exc2) {
        if (exc == null) {
            return exc2;
        }
        if (exc != exc2) {
            ExceptionsKt.addSuppressed(exc, exc2);
        }
        return exc;
    }

    /**
     * Closed-request errors map to the cancelled code and all others to the failed code, with the
     * message and full stack trace as details.
     */
    public static void reportError(MethodChannel.Result resultSink, Exception exc) {
        resultSink.error(
                exc instanceof WifiDownloadClosedException ? "wifi_download_cancelled" : "wifi_download_failed",
                exc.getMessage(),
                ExceptionsKt.stackTraceToString(exc));
    }
}
