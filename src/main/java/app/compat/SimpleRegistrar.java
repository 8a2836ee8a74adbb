package app.compat;

import callbacks.BiCallback;
import support.ErrorLogger;

public final class SimpleRegistrar implements BiCallback {

    /**
     * Reading INSTANCE initializes the class, which runs the registration below once per class
     * loader.
     */
    public static final SimpleRegistrar INSTANCE = new SimpleRegistrar();

    // Registers a single-level entry when the class loads.
    static {
        ErrorLogger.register(ErrorLogger.describe(SegmenterEvent.class, new ProtoFieldTag(1)));
    }

    // Always fails.
    @Override
    public void accept(Object ctx, Object obj) {
        throw ErrorLogger.failure(ctx);
    }
}
