// Stand-in for androidx core's ScrollFeedbackProviderCompat API 35 impl (an AAR); hands on to the platform's ScrollFeedbackProvider.
package app.insets;

import android.view.ScrollFeedbackProvider;
import android.view.View;

public final class NestedScrollInsetsImpl35 implements common.ScrollFeedback {
    private final ScrollFeedbackProvider provider;

    public NestedScrollInsetsImpl35(View view) {
        this.provider = ScrollFeedbackProvider.createProvider(view);
    }

    @Override
    public void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
        provider.onScrollLimit(inputDeviceId, source, axis, isStart);
    }

    @Override
    public void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
        provider.onScrollProgress(inputDeviceId, source, axis, deltaInPixels);
    }
}
