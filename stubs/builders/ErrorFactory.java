// Stand-in for kotlin.jvm.internal.Intrinsics.stringPlus under a made-up name; hands on to kotlin-stdlib.
package builders;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorFactory {
    private ErrorFactory() {}

    public static String withSuffix(String text, Object suffix) { return Intrinsics.stringPlus(text, suffix); }
}
