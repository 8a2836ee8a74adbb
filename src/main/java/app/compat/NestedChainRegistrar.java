/*
 * Provides a singleton BiCallback whose class loading registers one nested description built
 * around SegmenterEvent, and whose accept throws on every call.
 */
package app.compat;

import callbacks.BiCallback;
import support.ErrorLogger;

public final class NestedChainRegistrar implements BiCallback {

    public static final NestedChainRegistrar INSTANCE = new NestedChainRegistrar();

    // Registers a five-level nested chain when the class loads.
    static {
        // Nesting runs inside out: ProtoFieldTag(1) is innermost, then atIndex wraps each level
        // with 2, 3, 4 and 5 in turn, so 5 is outermost.
        ErrorLogger.register(ErrorLogger.describe(SegmenterEvent.class,
                ErrorLogger.atIndex(ErrorLogger.describe(SegmenterEvent.class,
                ErrorLogger.atIndex(ErrorLogger.describe(SegmenterEvent.class,
                ErrorLogger.atIndex(ErrorLogger.describe(SegmenterEvent.class,
                ErrorLogger.atIndex(ErrorLogger.describe(SegmenterEvent.class, new ProtoFieldTag(1)), 2)), 3)), 4)), 5)));
    }

    // Always fails.
    @Override
    public void accept(Object ctx, Object obj) {
        // obj is ignored; only ctx shapes the thrown value.
        throw ErrorLogger.failure(ctx);
    }
}
