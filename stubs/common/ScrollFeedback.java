// Stand-in for androidx core's ScrollFeedbackProviderCompat impl interface under a made-up name; members only.
package common;

public interface ScrollFeedback {
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
