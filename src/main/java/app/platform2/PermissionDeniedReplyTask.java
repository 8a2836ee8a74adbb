/*
 * Runnable that answers a Flutter result with permission_denied and the SecurityException's
 * message; kind is stored but does not change the reply.
 */
package app.platform2;

import io.flutter.plugin.common.MethodChannel;

public final class PermissionDeniedReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final SecurityException exception;

    public PermissionDeniedReplyTask(MethodChannel.Result result, SecurityException exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        result.error("permission_denied", exception.getMessage(), null);
    }
}
