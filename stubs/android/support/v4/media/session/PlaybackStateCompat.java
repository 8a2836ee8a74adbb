// Stand-in for support-v4 PlaybackStateCompat (members the code reads): a(state) = fromPlaybackState, e = the actions.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public final class PlaybackStateCompat {
    public final long e;

    private PlaybackStateCompat(long actions) {
        this.e = actions;
    }

    public static PlaybackStateCompat a(PlaybackState state) {
        // Keeps only the actions; the support library copies every field of the state.
        return state == null ? null : new PlaybackStateCompat(state.getActions());
    }
}
