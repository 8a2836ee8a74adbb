// Stand-in for the Flutter embedding's reply object of an incoming method call.
package io.flutter.embedding.engine.dart;

import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * The reply that the stand-in messenger hands to a method call handler. Like the embedding it
 * accepts one answer only, on the main thread; the answer goes to the runner's reply.
 */
public final class DartReply implements MethodChannel.Result {

    private final MethodChannel.Result target;
    private boolean submitted;

    public DartReply(MethodChannel.Result target) {
        this.target = target;
    }

    boolean isSubmitted() {
        return submitted;
    }

    private void submit() {
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
        if (submitted) {
            throw new IllegalStateException("Reply already submitted");
        }
        submitted = true;
    }

    @Override
    public void success(Object result) {
        submit();
        target.success(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        submit();
        target.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        submit();
        target.notImplemented();
    }
}
