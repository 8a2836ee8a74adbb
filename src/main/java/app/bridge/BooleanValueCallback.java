/*
 * When invoked, replies to a Flutter MethodChannel result with the boolean captured at
 * construction and returns Unit.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;
import functions.Callable;
import kotlin.Unit;

public final class BooleanValueCallback implements Callable {
    public final MethodChannel.Result callback;
    public final boolean value;
    public final int kind;

    public BooleanValueCallback(MethodChannel.Result methodResult, boolean z, int i) {
        this.kind = i;
        this.callback = methodResult;
        this.value = z;
    }

    @Override
    public final Object invoke() {
        // Both branches send the same stored value, so kind has no effect on the reply; invoke
        // should run once per instance because a Flutter Result takes a single reply.
        switch (this.kind) {
            case 0:
                this.callback.success(Boolean.valueOf(this.value));
                return Unit.INSTANCE;
            default:
                this.callback.success(Boolean.valueOf(this.value));
                return Unit.INSTANCE;
        }
    }
}
