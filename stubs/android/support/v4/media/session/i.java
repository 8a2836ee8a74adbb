// Stand-in for support-v4 MediaControllerCompat.MediaControllerImplApi21: a = the platform controller, e = the compat token.
package android.support.v4.media.session;

import android.media.session.MediaController;

public class i {
    public final MediaController a;
    public final MediaSessionCompat$Token e;

    public i(MediaController controller, MediaSessionCompat$Token token) {
        this.a = controller;
        this.e = token;
    }
}
