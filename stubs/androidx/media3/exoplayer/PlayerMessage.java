// Stand-in for media3's PlayerMessage, for its Target (handleMessage).
package androidx.media3.exoplayer;

public final class PlayerMessage {
    private PlayerMessage() {
    }

    public interface Target {
        /**
         * Throws no ExoPlaybackException, which media3's Target.handleMessage declares.
         */
        void handleMessage(int messageType, Object message);
    }
}
