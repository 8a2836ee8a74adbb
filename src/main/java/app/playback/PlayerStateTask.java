/*
 * Deferred call that invokes c on the y0_2 callback when type is 0 and b for any other type; no
 * arguments are passed.
 */
package app.playback;

import com.apple.android.music.playback.y0_2;

public final class PlayerStateTask implements Runnable {
    public final int type;
    public final y0_2 callback;

    public PlayerStateTask(y0_2 qcb, int n) {
        this.type = n;
        this.callback = qcb;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                this.callback.b();
                return;
            }
            case 0: {
                this.callback.c();
            }
        }
    }
}
