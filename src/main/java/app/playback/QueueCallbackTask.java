/*
 * Deferred call that hands the stored k5_2 info to the y0_2 callback, through c when type is 0 and
 * d for any other type. Both fields are fixed at construction.
 */
package app.playback;

import com.apple.android.music.playback.k5_2;
import com.apple.android.music.playback.y0_2;

public final class QueueCallbackTask implements Runnable {
    public final int type;
    public final y0_2 callback;
    public final k5_2 info;

    public QueueCallbackTask(y0_2 qcb, k5_2 info, int n) {
        this.type = n;
        this.callback = qcb;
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
