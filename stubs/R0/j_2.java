// Stand-in for media3's DefaultRenderersFactory (obfuscated name): c = buildAudioSink; b builds one audio renderer that feeds that sink.
package R0;

import android.content.Context;
import android.os.Handler;

public class j_2 implements u0_2 {
    /** The audio renderer: hands the decoded PCM to its sink. */
    public static final class AudioRenderer implements p0_2 {
        public final T0.J_2 sink;

        public AudioRenderer(T0.J_2 sink) {
            this.sink = sink;
        }

        @Override
        public int v() {
            return 1;
        }
    }

    public final Context context;

    public j_2(Context context) {
        this.context = context;
    }

    /** Builds the sink the audio renderer writes to; media3's default has the default processor chain. */
    public T0.J_2 c(Context context) {
        return new D4.d_2(context).c();
    }

    @Override
    public p0_2[] b(Handler eventHandler, B_2 videoRendererEventListener, B_2 audioRendererEventListener, B_2 textRendererOutput, B_2 metadataRendererOutput) {
        return new p0_2[] {new AudioRenderer(c(context))};
    }
}
