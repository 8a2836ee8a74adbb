// Stand-in for support-v4 MediaSessionCompat.Token (under the top-level name the code writes): wraps the platform token; E() is the
// session's extra compat binder, which a platform session without the compat library does not offer (null).
package android.support.v4.media.session;

public final class MediaSessionCompat$Token {
    public final Object token;

    private MediaSessionCompat$Token(Object token) {
        this.token = token;
    }

    /** fromToken(token, extraBinder). */
    public static MediaSessionCompat$Token a(Object token, Object extraBinder) {
        // Drops extraBinder, so E() always gives null; the support library keeps the binder passed
        // here and returns it.
        return token == null ? null : new MediaSessionCompat$Token(token);
    }

    public ExtraBinder E() {
        return null;
    }

    /** The calls the code makes on the compat binder (IMediaSession). */
    public interface ExtraBinder {
        PlaybackStateCompat getPlaybackState() throws android.os.RemoteException;

        int getRepeatMode() throws android.os.RemoteException;

        int getShuffleMode() throws android.os.RemoteException;
    }
}
