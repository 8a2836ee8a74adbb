/*
 * Deferred callback that holds a target, an argument and two longs, and picks the call by type
 * when run: aw.b for 0, tl.a with the e0_2 request for 1, and y0_2.b for any other type.
 */
package app.playback;

import com.apple.android.music.playback.aw;
import com.apple.android.music.playback.e0_2;
import com.apple.android.music.playback.tl;
import com.apple.android.music.playback.y0_2;

public final class PlaybackCallbackTask implements Runnable {
    public final int type;
    public final Object target;
    public final long firstValue;
    public final long secondValue;
    public final Object argument;

    /**
     * Fixes type at 1 so the stored request matches the e0_2 cast in that branch.
     */
    public PlaybackCallbackTask(tl target, long first, long second, e0_2 request) {
        this.type = 1;
        this.target = target;
        this.firstValue = first;
        this.secondValue = second;
        this.argument = request;
    }

    /**
     * Meant for the String branches; type 1 needs the other constructor, since its branch casts
     * the argument to e0_2.
     */
    public PlaybackCallbackTask(Object target, String text, long first, long second, int type) {
        this.type = type;
        this.target = target;
        this.argument = text;
        this.firstValue = first;
        this.secondValue = second;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                ((y0_2) this.target).b(((String) this.argument), this.firstValue, this.secondValue);
                break;
            }
            case 1: {
                ((tl) this.target).a(this.firstValue, this.secondValue, ((e0_2) this.argument));
                break;
            }
            case 0: {
                ((aw) this.target).b(((String) this.argument), this.firstValue, this.secondValue);
            }
        }
    }
}
