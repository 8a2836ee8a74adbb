/*
 * Deferred call that hands the stored k5_2 info to an aw callback, through c when type is 0 and d
 * for any other type. It has the same shape as QueueCallbackTask, but targets a different callback
 * class.
 */
package app.playback;

import com.apple.android.music.playback.aw;
import com.apple.android.music.playback.k5_2;

public final class SessionCallbackTask implements Runnable {
    public final int type;
    public final aw callback;
    public final k5_2 info;

    public SessionCallbackTask(aw cb, k5_2 info, int n) {
        this.type = n;
        this.callback = cb;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                this.callback.d(this.info);
                return;
            }
            case 0: {
                this.callback.c(this.info);
                return;
            }
        }
    }
}
