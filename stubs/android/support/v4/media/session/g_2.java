// Stand-in for support-v4 MediaControllerCompat.Callback: a = metadata changed, b = playback state, c = queue, d = repeat or shuffle mode.
package android.support.v4.media.session;

import android.support.v4.media.MediaMetadataCompat;

public abstract class g_2 {
    public void a(MediaMetadataCompat metadata) {}

    public void b() {}

    public void c() {}

    public void d() {}
}
