/*
 * Event listener that forwards each pm event to one of seven i9 methods, chosen by the type fixed
 * at construction.
 */
package app.playback;

import com.apple.android.music.playback.i9;
import com.apple.android.music.playback.o2_2;
import com.apple.android.music.playback.pm;

public final class PlayerEventListener implements o2_2 {
    public final int type;
    public final i9 sink;

    public PlayerEventListener(i9 listener, int n) {
        this.type = n;
        this.sink = listener;
    }

    @Override
    public final void a(final pm playerEvent) {
        // Types 0 to 5 map in order to a through f, and any other value, including negatives, goes
        // to g. Each instance therefore reaches a single sink method for its whole life.
        switch (this.type) {
            default: {
                this.sink.g(playerEvent);
                return;
            }
            case 0: {
                this.sink.a(playerEvent);
                return;
            }
            case 1: {
                this.sink.b(playerEvent);
                return;
            }
            case 2: {
                this.sink.c(playerEvent);
                return;
            }
            case 3: {
                this.sink.d(playerEvent);
                return;
            }
            case 4: {
                this.sink.e(playerEvent);
                return;
            }
            case 5: {
                this.sink.f(playerEvent);
            }
        }
    }
}
