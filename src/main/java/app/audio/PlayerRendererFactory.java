package app.audio;

import D4.d_2;

import L0.o_2;

import T0.J_2;

import android.content.Context;
import android.support.v4.media.session.t_2;

import androidx.media3.exoplayer.DefaultRenderersFactory;

public final class PlayerRendererFactory extends DefaultRenderersFactory {
    public final AudioPlayer engine;

    public PlayerRendererFactory(AudioPlayer player, Context context) {
        super(context);
        this.engine = player;
    }

    /**
     * Gives the builder a one-element processor array holding only the engine's audioProcessor
     * before building the result.
     */
    @Override // DefaultRenderersFactory
    public final J_2 buildAudioSink(Context context) {
        d_2 builder = new d_2(context);
        o_2[] audioProcessors = {this.engine.audioProcessor};
        builder.d = new t_2(audioProcessors);
        return builder.c();
    }
}
