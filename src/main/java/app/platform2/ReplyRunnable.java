/*
 * Runnable that sends its byte payload as a successful reply to a Flutter method result when it
 * runs.
 */
package app.platform2;

import io.flutter.plugin.common.MethodChannel;

public final class ReplyRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result reply;
    public final byte[] payload;

    public ReplyRunnable(MethodChannel.Result reply, byte[] payload, int kind) {
        this.kind = kind;
        this.reply = reply;
        this.payload = payload;
    }

    @Override
    public void run() {
        // All three cases make the same success call, so kind does not change the reply.
        switch (kind) {
            case 0:
                reply.success(payload);
                return;
            case 1:
                reply.success(payload);
                return;
            default:
                reply.success(payload);
                return;
        }
    }
}
