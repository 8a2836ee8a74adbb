/*
 * Runnable that reports a stored IllegalArgumentException to a MethodChannel.Result, picking the
 * code by kind: 0 gives lyrics_normalization_failed, 1 gives contacts_query_failed, any other
 * value invalid_media.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import com.lordatix.ultrapod.MainActivity;

public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final IllegalArgumentException error;

    public ErrorRunnable(MethodChannel.Result result, IllegalArgumentException e, int kind) {
        this.kind = kind;
        this.result = result;
        this.error = e;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Throwable th = this.error;
        MethodChannel.Result methodResult = this.result;
        switch (kind) {
            case 0:
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // Only the lyrics case sends details, computed by E_2.b from the exception; the
                // other codes send null details.
                methodResult.error("lyrics_normalization_failed", th.getMessage(), app.compat.E_2.b(th));
                return;
            case 1:
                methodResult.error("contacts_query_failed", th.getMessage(), null);
                return;
            default:
                methodResult.error("invalid_media", th.getMessage(), null);
                return;
        }
    }
}
