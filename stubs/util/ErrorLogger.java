// Stand-in for Kotlin's string concatenation helper (Intrinsics.stringPlus) under a made-up name.
package util;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static String concat(String a, String b) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(a, b);
    }
}
