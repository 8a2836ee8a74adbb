// Stand-in for kotlin.jvm.internal.Intrinsics.stringPlus under a made-up name; hands on to kotlin-stdlib.
package support;

import kotlin.jvm.internal.Intrinsics;

public final class StringUtil {
    private StringUtil() {}

    public static String append(String text, Object other) { return Intrinsics.stringPlus(text, other); }
}
