/*
 * Runnable that answers a Flutter result with an error carrying an IllegalStateException's message
 * and no details, with the code picked by kind.
 */
package app.platform2;

import io.flutter.plugin.common.MethodChannel;

public final class IllegalStateReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final IllegalStateException exception;

    public IllegalStateReplyTask(MethodChannel.Result result, IllegalStateException exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 reports contacts_query_failed; every other value, negative ones included,
            // reports media_query_failed.
            case 0:
                result.error(
                    "contacts_query_failed",
                    exception.getMessage(),
                    null
                );
                return;
            default:
                result.error(
                    "media_query_failed",
                    exception.getMessage(),
                    null
                );
        }
    }
}
