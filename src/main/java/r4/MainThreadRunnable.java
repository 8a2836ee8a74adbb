package r4;

/** Runs a Function0 when posted to a thread's handler; kind 1 is the USB wheel's main-thread hop. */
public final class MainThreadRunnable implements Runnable {
    public final w5.a_2 callable;
    public final int kind;

    public MainThreadRunnable(w5.a_2 callable, int kind) {
        this.callable = callable;
        this.kind = kind;
    }

    @Override
    public void run() {
        callable.b();
    }
}
