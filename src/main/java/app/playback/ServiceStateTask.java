/*
 * Deferred call on a zn object: type 0 invokes o and any other type invokes n, with no arguments
 * passed.
 */
package app.playback;

import com.apple.android.music.playback.zn;

public final class ServiceStateTask implements Runnable {
    public final int type;
    public final zn state;

    public ServiceStateTask(zn srvState, int n) {
        this.type = n;
        this.state = srvState;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                this.state.n();
                return;
            }
            case 0: {
                this.state.o();
            }
        }
    }
}
