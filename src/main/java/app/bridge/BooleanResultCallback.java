/*
 * When invoked, replies to a Flutter MethodChannel result with a fixed boolean and returns Unit:
 * false for kind 0 and true for any other kind.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;
import functions.Callable;
import kotlin.Unit;

public final class BooleanResultCallback implements Callable {
    public final MethodChannel.Result callback;
    public final int kind;

    public BooleanResultCallback(MethodChannel.Result methodResult, int i) {
        this.kind = i;
        this.callback = methodResult;
    }

    @Override
    public final Object invoke() {
        // Example: kind 0 replies false, and kind 1 or -5 replies true, because default covers
        // every non-zero kind; call invoke at most once, since a Flutter Result takes one reply.
        switch (this.kind) {
            case 0:
                this.callback.success(false);
                return Unit.INSTANCE;
            default:
                this.callback.success(true);
                return Unit.INSTANCE;
        }
    }
}
