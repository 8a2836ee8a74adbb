// Stand-in for media3's DefaultRenderersFactory: buildAudioSink; createRenderers builds one audio renderer that feeds that sink.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public class DefaultRenderersFactory implements RenderersFactory {
    /** The audio renderer: hands the decoded PCM to its sink. */
    public static final class AudioRenderer implements Renderer {
        public final DefaultAudioSink sink;

        public AudioRenderer(DefaultAudioSink sink) {
            this.sink = sink;
        }

        @Override
        public int getTrackType() {
            return 1;
        }
    }

    public final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    /** Builds the sink the audio renderer writes to; media3's default has the default processor chain. */
    public DefaultAudioSink buildAudioSink(Context context) {
        return new DefaultAudioSink.Builder(context).build();
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener, AudioRendererEventListener audioRendererEventListener, TextOutput textRendererOutput, MetadataOutput metadataRendererOutput) {
        // Builds only an audio renderer and ignores the listeners; media3's factory also builds
        // video, text, metadata and other renderers.
        return new Renderer[] {new AudioRenderer(buildAudioSink(context))};
    }
}
