/*
 * Reports the device's network type over a method channel and runs one default-network watch at a
 * time over an event channel. onListen creates a NetworkRequestState for the generation number the
 * listener passes, registers a NetworkCallbackImpl for it and posts a DispatchTask for it to the
 * main thread. The ready and release calls, and onCancel, act on the current watch only when their
 * generation matches. release and onCancel end the watch through stopWatch, which unregisters the
 * callback once and records any failure as closeError, and a new watch is refused until the
 * previous one is released.
 */
package app.platform2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import app.tasks.DispatchTask;
import kotlin.ExceptionsKt;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodCall;

public final class NetworkWatchHandler implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public final ConnectivityManager connectivity;
    public final Handler mainHandler;
    /**
     * The latest watch; it stays set after being stopped, so later ready or release calls with its
     * generation still find it.
     */
    public NetworkRequestState watch;

    public NetworkWatchHandler(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(ConnectivityManager.class);
        this.connectivity = connectivityManager;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns "none" without an active network or its capabilities, and "wifi" only when Wi-Fi
     * transport is present without cellular or VPN; anything else is "other".
     */
    public final String currentNetworkType() {
        Network activeNetwork = this.connectivity.getActiveNetwork();
        if (activeNetwork == null) {
            return "none";
        }
        NetworkCapabilities capabilities = this.connectivity.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            return "none";
        }
        return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) ? "wifi" : "other";
    }

    /**
     * Queues a DispatchTask for the watch on the main looper's handler; posting does not run it on
     * the calling thread.
     */
    public final void postWatch(final NetworkRequestState watch) {
        DispatchTask task = new DispatchTask(this, watch, 6);
        this.mainHandler.post(task);
    }

    public final void stopWatch(NetworkRequestState watch) {
        // The stopped flag makes this idempotent: a second call returns at once, so the callback
        // is unregistered at most once.
        if (watch.stopped) {
            return;
        }
        watch.stopRequested = true;
        watch.stopped = true;
        RuntimeException error = watch.error;
        // A watch whose registration failed never had a callback registered, so its registration
        // error becomes the close error and the watch counts as released without unregistering.
        if (error != null) {
            watch.closeError = error;
            watch.released = true;
        } else {
            try {
                ConnectivityManager connectivityManager = this.connectivity;
                NetworkCallbackImpl callback = watch.callback;
                Intrinsics.checkNotNull(callback);
                connectivityManager.unregisterNetworkCallback(callback);
                // The callback is cleared and released is set only after a successful unregister,
                // which is what lets onListen accept a new watch.
                watch.callback = null;
                watch.released = true;
            } catch (RuntimeException runtimeException) {
                // If unregistering throws, released stays false, so onListen refuses new watches,
                // and because stopped is already set no later call retries.
                watch.closeError = runtimeException;
            }

        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String method = (String) call.method;
        if (Intrinsics.areEqual(method, "current")) {
            try {
                result.success(currentNetworkType());
                return;
            } catch (RuntimeException e) {
                result.error("download_network_unavailable", e.getMessage(), ExceptionsKt.stackTraceToString(e));
                return;
            }
        }
        // Only current, ready and release are handled; any other name gets notImplemented.
        if (!Intrinsics.areEqual(method, "ready") && !Intrinsics.areEqual(method, "release")) {
            result.notImplemented();
            return;
        }
        final NetworkRequestState state = this.watch;
        Object argument = call.arguments;
        final Number number = argument instanceof Number ? (Number) argument : null;
        final Long generation = number != null ? Long.valueOf(number.longValue()) : null;
        // Number arguments are truncated to long, so 7.0 matches generation 7; a missing watch, a
        // non-number argument or a different generation gets download_network_owner_missing with
        // the generation as details.
        if (state == null || generation == null || state.generation != generation.longValue()) {
            result.error("download_network_owner_missing", "No matching network watch", generation);
            return;
        }
        if (Intrinsics.areEqual(method, "ready")) {
            final Throwable error = state.error;
            if (error != null) {
                result.error("download_network_unavailable", error.getMessage(),
                        ExceptionsKt.stackTraceToString(error));
                return;
            } else if (!state.released && !state.stopRequested) {
                // Ready succeeds only while the callback is registered and no stop has been
                // requested.
                result.success(null);
                return;
            } else {
                result.error("download_network_closing", "Network watch is closing", generation);
                return;
            }
        }
        // Release stops the watch and reports its close error; the error stays on the state, so a
        // repeated release reports it again.
        stopWatch(state);
        final Throwable closeError = state.closeError;
        if (closeError != null) {
            result.error("download_network_unavailable", closeError.getMessage(),
                    ExceptionsKt.stackTraceToString(closeError));
        } else {
            result.success(null);
        }
    }

    @Override
    public final void onCancel(Object arguments) {
        final NetworkRequestState state = this.watch;
        if (state == null) {
            return;
        }
        final Number number = arguments instanceof Number ? (Number) arguments : null;
        final Long generation = number != null
                ? Long.valueOf(number.longValue())
                : null;
        // A null or non-number argument stops the current watch whatever its generation; only a
        // number that does not match is ignored.
        if (generation != null && generation.longValue() != state.generation) {
            return;
        }
        stopWatch(state);
        final RuntimeException closeError = state.closeError;
        if (closeError != null) {
            // The close error is rethrown to the event channel's caller.
            throw closeError;
        }
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        NetworkRequestState networkRequestState;
        final Number number = arguments instanceof Number ? (Number) arguments : null;
        final Long generation = number != null
                ? Long.valueOf(number.longValue())
                : null;
        // A generation is required so that later ready, release and cancel calls can be matched to
        // this watch.
        if (generation == null) {
            events.error("download_network_invalid_generation",
                    "Expected a network watch generation", null);
            return;
        }
        final NetworkRequestState previous = this.watch;
        // A watch whose registration failed is not yet released, so a new listener is refused
        // until that watch is released or cancelled.
        if (previous != null && !previous.released) {
            events.error("download_network_already_listening",
                    "The preceding watch has not released",
                    null);
            return;
        }
        // The new state is stored before registration, so the callback and later calls can find it
        // even if registering throws.
        this.watch = networkRequestState = new NetworkRequestState(generation.longValue(), events);
        networkRequestState.callback = new NetworkCallbackImpl(this, networkRequestState);
        try {
            this.connectivity.registerDefaultNetworkCallback(networkRequestState.callback);
            postWatch(networkRequestState);
        } catch (RuntimeException runtimeException) {
            // Storing the error makes ready report it and makes stopWatch skip unregistering.
            networkRequestState.error = runtimeException;
            events.error("download_network_unavailable", runtimeException.getMessage(),
                    ExceptionsKt.stackTraceToString(runtimeException));
        }
    }
}
