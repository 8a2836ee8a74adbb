/*
 * Delivers a boolean fixed at construction to a method-channel result when run, so the reply can
 * be handed to anything that runs a Runnable.
 */
package app.replies;

import io.flutter.plugin.common.MethodChannel;

/** Answers a call with a boolean; every kind does the same. */
public final class FavoriteReplyRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final boolean value;

    public FavoriteReplyRunnable(int kind, MethodChannel.Result result, boolean value) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public void run() {
        result.success(value);
    }
}
