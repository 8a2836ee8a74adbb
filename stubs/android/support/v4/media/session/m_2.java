// Stand-in for support-v4 MediaControllerCompat.TransportControls: a = sendCustomAction(action, args), b = setPlaybackSpeed.
package android.support.v4.media.session;

import android.media.session.MediaController;
import android.os.Bundle;

public class m_2 {
    private final MediaController.TransportControls controls;

    public m_2(MediaController.TransportControls controls) {
        this.controls = controls;
    }

    public void a(String action, Bundle args) {
        controls.sendCustomAction(action, args);
    }

    public void b(float speed) {
        // No zero-speed check, unlike the support library, which throws IllegalArgumentException
        // for speed 0.
        controls.setPlaybackSpeed(speed);
    }
}
