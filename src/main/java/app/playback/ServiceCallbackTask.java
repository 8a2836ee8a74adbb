/*
 * Deferred call on an ed controller: type 0 invokes n and any other type invokes p, with no
 * arguments passed.
 */
package app.playback;

import com.apple.android.music.playback.ed;

public final class ServiceCallbackTask implements Runnable {
    public final int type;
    public final ed controller;

    public ServiceCallbackTask(ed cont, int n) {
        this.type = n;
        this.controller = cont;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                this.controller.p();
                return;
            }
            case 0: {
                this.controller.n();
                return;
            }
        }
    }
}
