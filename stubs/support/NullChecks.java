// Stand-in for kotlin.jvm.internal.Intrinsics under a made-up name; hands on to kotlin-stdlib.
package support;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    private NullChecks() {}

    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }

    public static void checkParameter(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
}
