// Stand-in for kotlin.jdk7.AutoCloseableKt.closeFinally under a made-up name; hands on to kotlin-stdlib.
package app.widget;

import kotlin.jdk7.AutoCloseableKt;

public final class ResourceCloser {
    private ResourceCloser() {}

    /** Closes the resource; a close failure is added to cause as suppressed when cause is not null. */
    public static void close(AutoCloseable resource, Throwable cause) { AutoCloseableKt.closeFinally(resource, cause); }
}
