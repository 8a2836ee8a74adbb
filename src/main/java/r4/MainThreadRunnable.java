/*
 * Adapts a Function0 to Runnable so it can be posted to a Handler; run invokes it for any kind and
 * discards its result.
 */
package r4;

import kotlin.jvm.functions.Function0;

/** Runs a Function0 when posted to a thread's handler; kind 1 is the USB wheel's main-thread hop. */
public final class MainThreadRunnable implements Runnable {
    public final Function0<Object> callable;
    public final int kind;

    public MainThreadRunnable(Function0<Object> callable, int kind) {
        this.callable = callable;
        this.kind = kind;
    }

    @Override
    public void run() {
        callable.invoke();
    }
}
