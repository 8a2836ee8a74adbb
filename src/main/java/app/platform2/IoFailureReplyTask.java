/*
 * Runnable that reports an IOException to a Flutter result as an error with the exception message
 * and no details, with the code picked by kind.
 */
package app.platform2;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

public final class IoFailureReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final IOException exception;

    public IoFailureReplyTask(MethodChannel.Result result, IOException exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 yields contact_thumbnail_failed; every other kind yields media_io_failed.
            case 0:
                result.error(
                    "contact_thumbnail_failed",
                    exception.getMessage(),
                    null
                );
                return;
            default:
                result.error(
                    "media_io_failed",
                    exception.getMessage(),
                    null
                );
        }
    }
}
