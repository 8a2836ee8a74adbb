// Stand-in for kotlin.jvm.internal.Intrinsics under a made-up name; hands on to kotlin-stdlib.
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class Arguments {
    private Arguments() {}

    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }

    public static void checkArgumentNotNull(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
}
