/*
 * Deferred call that passes the stored long to one method of a tl tracker, chosen by type.
 */
package app.playback;

import com.apple.android.music.playback.tl;

public final class PlayerCommandTask implements Runnable {
    public final int type;
    public final tl tracker;
    public final long value;

    public PlayerCommandTask(tl listener, long amount, int n) {
        this.type = n;
        this.tracker = listener;
        this.value = amount;
    }

    @Override
    public final void run() {
        // Mapping: 0 to a, 1 to c, 2 to d, 3 to b, and any other value to e, so the letters don't
        // follow the type order.
        switch (this.type) {
            default: {
                this.tracker.e(this.value);
                return;
            }
            case 3: {
                this.tracker.b(this.value);
                return;
            }
            case 2: {
                this.tracker.d(this.value);
                return;
            }
            case 1: {
                this.tracker.c(this.value);
                return;
            }
            case 0: {
                this.tracker.a(this.value);
            }
        }
    }
}
