package bridge;

import android.content.ContentProvider;

import app.platform2.DownloadCoordinator;

/**
 * Lazy initializers of the app's components, chosen by kind. Kind 3 gives SystemDownloadProvider
 * its download coordinator.
 */
public final class BridgeSupplier implements p5.a_2 {
    public final Object target;
    public final int kind;

    public BridgeSupplier(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object b() {
        switch (kind) {
            case 3:
                return DownloadCoordinator.Companion.getInstance(((ContentProvider) target).getContext());
            default:
                throw new IllegalArgumentException("Unknown supplier kind " + kind);
        }
    }
}
