package app.audio;

import R0.B_2;
import R0.p0_2;
import R0.u0_2;

import android.os.Handler;

import java.util.Arrays;

/**
 * Wraps the delegate factory so every renderer set it builds also carries an ObserverRenderer for
 * the player.
 */
public final class RenderersFactoryWrapper implements u0_2 {
    public final AudioPlayer player;
    public final PlayerRendererFactory delegate;

    public RenderersFactoryWrapper(AudioPlayer player, PlayerRendererFactory delegate) {
        this.player = player;
        this.delegate = delegate;
    }

    @Override // R0.u0_2
    public final p0_2[] b(Handler eventHandler, B_2 videoRendererEventListener, B_2 audioRendererEventListener, B_2 textRendererOutput, B_2 metadataRendererOutput) {
        p0_2[] delegateRenderersArray = this.delegate.b(eventHandler, videoRendererEventListener, audioRendererEventListener, textRendererOutput, metadataRendererOutput);
        int length = delegateRenderersArray.length;
        // copyOf with length + 1 keeps the delegate renderers in order and leaves one null slot at
        // the end for the observer; an empty delegate array gives just the observer.
        p0_2[] renderersArray = Arrays.copyOf(delegateRenderersArray, length + 1);
        renderersArray[length] = new ObserverRenderer(this.player);
        return renderersArray;
    }
}
