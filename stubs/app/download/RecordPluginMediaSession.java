// Stand-in for the audio record plugin's per-recorder session (fields and calls its steps use).
package app.download;

import android.content.Context;
import android.content.ServiceConnection;
import android.support.v4.media.session.t_2;

public class RecordPluginMediaSession {
    public Context context;
    public boolean serviceBound;
    public ServiceConnection serviceConnection;
    public t_2 primarySession;
    public t_2 secondarySession;
    public Object capture;

    public void complete(Object outcome) {
    }

    public void stopCapture() {
    }
}
