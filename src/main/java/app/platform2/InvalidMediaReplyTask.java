/*
 * Runnable that answers a Flutter result with an IllegalArgumentException's message under a code
 * picked by kind.
 */
package app.platform2;

import io.flutter.plugin.common.MethodChannel;

public final class InvalidMediaReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final IllegalArgumentException exception;

    public InvalidMediaReplyTask(MethodChannel.Result result, IllegalArgumentException exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 gives contacts_query_failed; any other value gives invalid_media.
            case 0:
                result.error("contacts_query_failed", exception.getMessage(), null);
                return;
            default:
                result.error("invalid_media", exception.getMessage(), null);
        }
    }
}
