// Stand-in for kotlin.jvm.internal.Intrinsics under a made-up name; hands on to kotlin-stdlib.
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class Preconditions {
    private Preconditions() {}

    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void requireNonNull(Object value) { Intrinsics.checkNotNull(value); }

    public static void checkNotNullValue(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void checkNotNullParam(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }

    public static void checkParameter(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
}
