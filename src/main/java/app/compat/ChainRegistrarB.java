package app.compat;

import callbacks.BiCallback;
import support.ErrorLogger;

public final class ChainRegistrarB implements BiCallback {

    public static final ChainRegistrarB INSTANCE = new ChainRegistrarB();

    // Registers a two-level nested chain when the class loads.
    static {
        // If both this class and ChainRegistrarA load, register is called twice with identically
        // built arguments.
        ErrorLogger.register(ErrorLogger.describe(SegmenterEvent.class,
                ErrorLogger.atIndex(ErrorLogger.describe(SegmenterEvent.class, new ProtoFieldTag(1)), 2)));
    }

    // Always fails.
    @Override
    public void accept(Object ctx, Object obj) {
        throw ErrorLogger.failure(ctx);
    }
}
