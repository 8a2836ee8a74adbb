// Stand-in for kotlin.ExceptionsKt (stackTraceToString, addSuppressed) under a made-up name; hands on to kotlin-stdlib.
package camera.pigeon;

import kotlin.ExceptionsKt;

public final class ErrorUtils {
    private ErrorUtils() {}

    public static String stackTraceOf(Throwable error) { return ExceptionsKt.stackTraceToString(error); }

    public static String stackTraceString(Throwable error) { return ExceptionsKt.stackTraceToString(error); }

    public static String stackTrace(Throwable error) { return ExceptionsKt.stackTraceToString(error); }

    /** Error details sent with a failure reply: the stack trace text. */
    public static String details(Throwable error) { return ExceptionsKt.stackTraceToString(error); }

    public static String detailsOf(Throwable error) { return ExceptionsKt.stackTraceToString(error); }

    public static String errorCodeOf(Throwable error) { return ExceptionsKt.stackTraceToString(error); }

    public static void addSuppressed(Throwable error, Throwable suppressed) { ExceptionsKt.addSuppressed(error, suppressed); }

    public static void suppress(Throwable error, Throwable suppressed) { ExceptionsKt.addSuppressed(error, suppressed); }
}
