/*
 * Produces a value on invoke() from the stored target according to kind. Kind 3 treats the target
 * as a ContentProvider and returns the coordinator instance for that provider's context. Every
 * other kind throws IllegalArgumentException naming the kind.
 */
package bridge;

import android.content.ContentProvider;

import app.platform2.DownloadCoordinator;

import kotlin.jvm.functions.Function0;

/**
 * Lazy initializers of the app's components, chosen by kind. Kind 3 gives SystemDownloadProvider
 * its download coordinator.
 */
public final class BridgeSupplier implements Function0<Object> {
    public final Object target;
    public final int kind;

    public BridgeSupplier(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 3:
                return DownloadCoordinator.Companion.getInstance(((ContentProvider) target).getContext());
            default:
                throw new IllegalArgumentException("Unknown supplier kind " + kind);
        }
    }
}
