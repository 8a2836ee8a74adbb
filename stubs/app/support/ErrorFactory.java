// Stand-in for a Kotlin string template (first + separator + second) under a made-up name; hands on to kotlin.jvm.internal.Intrinsics.stringPlus.
package app.support;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorFactory {
    private ErrorFactory() {}

    public static String join(String first, String separator, Object second) { return Intrinsics.stringPlus(Intrinsics.stringPlus(first, separator), second); }
}
