// Stand-in for support-v4 MediaControllerCompat on API 21+: a platform controller for the token; the compat callback hears the
// platform callbacks (metadata -> a, playback state -> b, queue -> c, extras and session events -> d).
package app.compat;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.g_2;
import android.support.v4.media.session.i;
import android.support.v4.media.session.m_2;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CompatController {
    public final Object impl;
    private final Map<g_2, MediaController.Callback> registered = new IdentityHashMap<>();

    public CompatController(Context context, MediaSessionCompat$Token token) {
        if (token == null) throw new IllegalArgumentException("sessionToken must not be null");
        this.impl = new i(new MediaController(context, (MediaSession.Token) token.token), token);
    }

    private MediaController controller() {
        return ((i) impl).a;
    }

    /**
     * Unlike support-v4's MediaControllerCompat, which throws IllegalArgumentException for a null
     * callback in both registerCallback and unregisterCallback, this stub never checks. A null key
     * is stored here, and unregistering null finds nothing and does nothing.
     */
    public void registerCallback(g_2 callback, Handler handler) {
        MediaController.Callback platform = new MediaController.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadata metadata) {
                MediaMetadataCompat compat = null;
                if (metadata != null) {
                    Parcel parcel = Parcel.obtain();
                    metadata.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    compat = MediaMetadataCompat.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    compat.b = metadata;
                }
                callback.a(compat);
            }

            @Override
            public void onPlaybackStateChanged(PlaybackState state) {
                callback.b();
            }

            @Override
            public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                callback.c();
            }

            @Override
            public void onExtrasChanged(Bundle extras) {
                callback.d();
            }
        };
        registered.put(callback, platform);
        controller().registerCallback(platform, handler);
    }

    public void unregisterCallback(g_2 callback) {
        MediaController.Callback platform = registered.remove(callback);
        if (platform != null) controller().unregisterCallback(platform);
    }

    public m_2 getTransportControls() {
        return new m_2(controller().getTransportControls());
    }
}
