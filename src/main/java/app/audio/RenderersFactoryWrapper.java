/*
 * Wraps PlayerRendererFactory so that every renderer array it returns ends with one extra
 * ObserverRenderer bound to the player. That renderer counts unchanged playback positions and
 * posts an update to the player when the position moves again.
 */
package app.audio;

import android.os.Handler;

import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.Arrays;

public final class RenderersFactoryWrapper implements RenderersFactory {
    public final AudioPlayer player;
    public final PlayerRendererFactory delegate;

    public RenderersFactoryWrapper(AudioPlayer player, PlayerRendererFactory delegate) {
        this.player = player;
        this.delegate = delegate;
    }

    @Override // RenderersFactory
    public final Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener, AudioRendererEventListener audioRendererEventListener, TextOutput textRendererOutput, MetadataOutput metadataRendererOutput) {
        Renderer[] delegateRenderersArray = this.delegate.createRenderers(eventHandler, videoRendererEventListener, audioRendererEventListener, textRendererOutput, metadataRendererOutput);
        int length = delegateRenderersArray.length;
        // Arrays.copyOf keeps the delegate's renderers in order and adds one empty slot at the
        // end; with four delegate renderers the result has five, with the observer at index 4.
        Renderer[] renderersArray = Arrays.copyOf(delegateRenderersArray, length + 1);
        // Each call creates a new observer, so each renderer set keeps its own position counters.
        renderersArray[length] = new ObserverRenderer(this.player);
        return renderersArray;
    }
}
