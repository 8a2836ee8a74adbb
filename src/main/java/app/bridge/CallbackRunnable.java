/*
 * Runnable that calls callback.a with the stored result when run; kind 0 and every other kind take
 * identical branches, so kind does not change the behaviour.
 */
package app.bridge;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final S4.i callback;
    public final Object result;

    public CallbackRunnable(S4.i m, Object obj, int kind) {
        this.kind = kind;
        this.callback = m;
        this.result = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                this.callback.a(this.result);
                return;
            }
            default: {
                this.callback.a(this.result);
                return;
            }
        }
    }
}
