package app.audio;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

import app.widget.S_2;

/**
 * A renderer with no output that watches the playback position. state moves 0 to 1 in enable, 1 to 2
 * in start, 2 to 1 in stop and 1 to 0 in disable, and each transition passes its expected prior
 * state to S_2.p.
 */
public final class ObserverRenderer implements Renderer, RendererCapabilities {
    public final AudioPlayer owner;
    public int sameCount;
    public long lastPosition;
    public int state = 0;
    public boolean disabled;
    public SampleStream stream;

    public ObserverRenderer(AudioPlayer owner) {
        this.owner = owner;
        this.lastPosition = 0L;
        this.sameCount = 0;
    }

    @Override // Renderer
    public final void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, boolean joining, boolean mayRender, long positionUs, long offsetUs, MediaSource.MediaPeriodId periodId) {
        S_2.p(this.state == 0);
        this.state = 1;
        this.replaceStream(formats, stream, positionUs, offsetUs, periodId);
    }

    @Override // Renderer
    public final boolean a() {
        return true;
    }

    @Override // Renderer
    public final void stop() {
        S_2.p(this.state == 2);
        this.state = 1;
    }

    @Override // Renderer
    public final boolean isReady() {
        return true;
    }

    @Override // RendererCapabilities
    public final int supportsFormat(Format format) {
        return RendererCapabilities.create(0, 0, 0, 0);
    }

    /**
     * Positions 5, 5, 5, 5, 6: the three repeats bring sameCount to 3, so the change to 6 posts an
     * update and resets the count. Fewer than three repeats post nothing.
     */
    @Override // Renderer
    public final void render(long positionUs, long elapsedRealtimeUs) {
        long j = this.lastPosition;
        if (positionUs == j) {
            this.sameCount++;
        } else {
            // The position moves again after at least three unchanged updates: notify the player.
            if (this.sameCount >= 3) {
                // Posting runs the player update on the handler's thread instead of the thread
                // calling this method.
                this.owner.handler.post(new TaskRunnable(this, 0));
            }
            this.sameCount = 0;
        }
        this.lastPosition = positionUs;
    }

    @Override // Renderer
    public final void disable() {
        S_2.p(this.state == 1);
        this.state = 0;
        this.stream = null;
        this.disabled = false;
    }

    @Override // Renderer
    public final int g() {
        return -2;
    }

    @Override // RendererCapabilities
    public final String getName() {
        return "ObserverRenderer";
    }

    @Override // Renderer
    public final void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId periodId) {
        // The stream is replaced only while the flag set by setCurrentStreamFinal() is clear; o() and
        // disable() clear it.
        S_2.p(!this.disabled);
        this.stream = stream;
    }

    @Override // RendererCapabilities
    public final boolean j() {
        return true;
    }

    @Override // Renderer
    public final void setCurrentStreamFinal() {
        this.disabled = true;
    }

    @Override // Renderer
    public final void o(long positionUs, boolean joining) {
        this.disabled = false;
    }

    @Override // Renderer
    public final RendererCapabilities getCapabilities() {
        return this;
    }

    @Override // Renderer
    public final void reset() {
        S_2.p(this.state == 0);
    }

    @Override // Renderer
    public final void start() {
        S_2.p(this.state == 1);
        this.state = 2;
    }

    @Override // Renderer, RendererCapabilities
    public final int getTrackType() {
        return 0;
    }

    @Override // PlayerMessage.Target
    public final void handleMessage(int messageType, Object message) {
    }

    @Override // Renderer
    public final SampleStream getStream() {
        return this.stream;
    }

    @Override // Renderer
    public final int getState() {
        return this.state;
    }

    @Override // Renderer
    public final void A() {
    }

    @Override // Renderer
    public final long getReadingPositionUs() {
        return Long.MIN_VALUE;
    }

    @Override // Renderer
    public final boolean isCurrentStreamFinal() {
        return this.disabled;
    }

    @Override // Renderer
    public final void setTimeline(Timeline timeline) {
    }

    @Override // Renderer
    public final MediaClock getMediaClock() {
        return null;
    }

    @Override // Renderer
    public final void init(int index, PlayerId playerId, Clock clock) {
    }
}
