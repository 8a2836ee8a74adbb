// Stand-in for media3's DefaultAudioSink.Builder (obfuscated name): d = the audio processor chain, c() = build.
package D4;

import android.content.Context;

public final class d_2 {
    public final Context context;
    public android.support.v4.media.session.t_2 d;

    public d_2(Context context) {
        this.context = context;
    }

    /** Builds the sink; with no chain set it processes nothing. */
    public T0.J_2 c() {
        return new T0.J_2(d != null ? d : new android.support.v4.media.session.t_2(new L0.o_2[0]));
    }
}
