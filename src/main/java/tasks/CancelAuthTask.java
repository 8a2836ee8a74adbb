/*
 * Closes the sign-in activity with a cancelled result when run. The activity's finished flag makes
 * a repeated run, or a run after another path already finished it, return without setting a second
 * result.
 */
package tasks;

import com.lordatix.ultrapod.AppleMusicWebAuthActivity;

/**
 * Kind 1: the web sign-in page cancelled, so the screen answers RESULT_CANCELED once and closes,
 * as its close button does.
 */
public final class CancelAuthTask implements Runnable {
    public final Object target;
    public final int kind;

    public CancelAuthTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppleMusicWebAuthActivity activity = (AppleMusicWebAuthActivity) target;
        if (activity.finished) return;
        activity.finished = true;
        activity.setResult(0);
        activity.finish();
    }
}
