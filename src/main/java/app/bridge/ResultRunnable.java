/*
 * Runnable that hands a stored list to the held result's a method when run, so a list built on a
 * worker thread can be delivered from the thread the runnable is posted to; both kind branches
 * make the same call.
 */
package app.bridge;

import com.lordatix.ultrapod.MainActivity;

import java.util.ArrayList;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final S4.i callback;
    public final ArrayList items;

    public ResultRunnable(S4.i result, ArrayList list, int kind) {
        this.kind = kind;
        this.callback = result;
        this.items = list;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ArrayList arrayList = this.items;
        S4.i methodResult = this.callback;
        switch (kind) {
            case 0:
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                methodResult.a(arrayList);
                return;
            default:
                methodResult.a(arrayList);
                return;
        }
    }
}
