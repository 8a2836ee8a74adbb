/*
 * Keeps the default renderers but gives them an audio sink whose processor chain holds only the
 * player's audio processor, so decoded audio passes through that processor before output.
 */
package app.audio;

import android.content.Context;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public final class PlayerRendererFactory extends DefaultRenderersFactory {
    public final AudioPlayer engine;

    public PlayerRendererFactory(AudioPlayer player, Context context) {
        super(context);
        this.engine = player;
    }

    @Override // DefaultRenderersFactory
    public final DefaultAudioSink buildAudioSink(Context context) {
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(context);
        // The processor is read from the player each time a sink is built, not when the factory is
        // constructed.
        AudioProcessor[] audioProcessors = {this.engine.audioProcessor};
        builder.setAudioProcessorChain(new DefaultAudioSink.DefaultAudioProcessorChain(audioProcessors));
        return builder.build();
    }
}
