// Stand-in for androidx core's ScrollFeedbackProviderCompat impl interface (an AAR); common.ScrollFeedback joins it. Members only.
package app.insets;

public interface NestedScrollInsetsImpl {
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
