package app.compat;

import callbacks.BiCallback;
import support.ErrorLogger;

public final class ChainRegistrarA implements BiCallback {

    public static final ChainRegistrarA INSTANCE = new ChainRegistrarA();

    // Registers a two-level nested chain when the class loads.
    static {
        // Tag 1 sits inside, wrapped once at index 2; ChainRegistrarB builds the same chain.
        ErrorLogger.register(ErrorLogger.describe(SegmenterEvent.class,
                ErrorLogger.atIndex(ErrorLogger.describe(SegmenterEvent.class, new ProtoFieldTag(1)), 2)));
    }

    // Always fails.
    @Override
    public void accept(Object ctx, Object obj) {
        throw ErrorLogger.failure(ctx);
    }
}
