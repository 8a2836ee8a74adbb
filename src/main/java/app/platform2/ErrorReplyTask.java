/*
 * Runnable that answers a Flutter result with an error built from a caught exception, with the
 * error code chosen by kind.
 */
package app.platform2;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Exception exception;

    public ErrorReplyTask(MethodChannel.Result result, Exception exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 reports a SecurityException as permission_denied and any other exception as
            // calendar_query_failed, in both cases with the exception message and no details.
            case 0:
                result.error(
                    exception instanceof SecurityException ? "permission_denied" : "calendar_query_failed",
                    exception.getMessage(),
                    null
                );
                return;
            // Kind 1 and every other kind give the same reply, carrying the full stack trace as
            // error details.
            case 1:
                result.error(
                    "UNEXPECTED_ERROR",
                    "Unexpected error",
                    Log.getStackTraceString(exception)
                );
                return;
            default:
                result.error(
                    "UNEXPECTED_ERROR",
                    "Unexpected error",
                    Log.getStackTraceString(exception)
                );
        }
    }
}
