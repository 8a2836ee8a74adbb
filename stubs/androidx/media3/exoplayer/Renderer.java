// Stand-in for media3's Renderer. Its lifecycle: enable, start, stop, disable; render. a, g, o and A keep their obfuscated names (which members they are stays unclear).
package androidx.media3.exoplayer;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

/** Every method has a do-nothing default so the stand-in's own renderers stay short. */
public interface Renderer extends PlayerMessage.Target {
    default void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, boolean joining, boolean mayRender, long positionUs, long offsetUs, MediaSource.MediaPeriodId periodId) {
    }

    default boolean a() {
        return true;
    }

    default void stop() {
    }

    default void disable() {
    }

    default int g() {
        return -2;
    }

    default void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId periodId) {
    }

    default void setCurrentStreamFinal() {
    }

    default void o(long positionUs, boolean joining) {
    }

    default RendererCapabilities getCapabilities() {
        return null;
    }

    default void reset() {
    }

    default void start() {
    }

    default int getTrackType() {
        return 0;
    }

    default SampleStream getStream() {
        return null;
    }

    default int getState() {
        return 0;
    }

    default void A() {
    }

    default long getReadingPositionUs() {
        return Long.MIN_VALUE;
    }

    default boolean isCurrentStreamFinal() {
        return false;
    }

    /**
     * Ready by default here; media3's Renderer leaves isReady to each renderer.
     */
    default boolean isReady() {
        return true;
    }

    /**
     * Does nothing by default and throws no ExoPlaybackException, which media3's render declares.
     */
    default void render(long positionUs, long elapsedRealtimeUs) {
    }

    default void setTimeline(Timeline timeline) {
    }

    default MediaClock getMediaClock() {
        return null;
    }

    default void init(int index, PlayerId playerId, Clock clock) {
    }

    @Override
    default void handleMessage(int messageType, Object message) {
    }
}
