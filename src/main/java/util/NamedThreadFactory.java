/*
 * Creates each thread with a name chosen by kind, plus a counter owned by this factory, and marks
 * it daemon. Unlisted kinds fall back to a generic worker name. For example, the first two threads
 * of a kind 5 factory get the suffixes -1 and -2, and a second kind 5 factory starts again at -1.
 */
package util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of the app's single-thread executors by kind: 3 the text keys, 4 the media
 * session artwork, 5 the USB
 * wheel's writes, 6 its connects. They are daemon threads, so idle executors never keep the
 * process alive.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    /**
     * Atomic, so concurrent newThread calls never share a number.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name;
        switch (kind) {
            case 3:
                name = "UltraPodTextKeys";
                break;
            case 4:
                name = "UltraPodArtwork";
                break;
            case 5:
                name = "UltraPodUsbWheelWrite";
                break;
            case 6:
                name = "UltraPodUsbWheelConnect";
                break;
            default:
                name = "UltraPodWorker";
                break;
        }
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
