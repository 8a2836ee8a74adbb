/*
 * Its effect is its place in the queue: on a single-thread executor, awaiting it awaits all
 * earlier tasks.
 */
package tasks;

/**
 * An empty task: once an executor runs it, everything queued before it has run. Kind 3 is the USB
 * wheel's write-queue barrier before a connection closes.
 */
public final class BarrierTask implements Runnable {
    public final int kind;

    public BarrierTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
