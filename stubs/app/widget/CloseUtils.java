// Stand-in for kotlin.io.CloseableKt.closeFinally under a made-up name; hands on to kotlin-stdlib.
package app.widget;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class CloseUtils {
    private CloseUtils() {}

    /** Closes the resource; a close failure is added to cause as suppressed when cause is not null. */
    public static void close(Closeable resource, Throwable cause) { CloseableKt.closeFinally(resource, cause); }

    public static void closeWith(Closeable resource, Throwable cause) { CloseableKt.closeFinally(resource, cause); }

    public static void closeFinally(Closeable resource, Throwable cause) { CloseableKt.closeFinally(resource, cause); }

    public static void closeSuppressed(Closeable resource, Throwable cause) { CloseableKt.closeFinally(resource, cause); }

    public static void closeAfterFailure(Closeable resource, Throwable cause) { CloseableKt.closeFinally(resource, cause); }
}
