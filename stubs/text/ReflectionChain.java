// Stand-in for kotlin.jvm.internal.Intrinsics.stringPlus under a made-up name; hands on to kotlin-stdlib.
package text;

import kotlin.jvm.internal.Intrinsics;

public final class ReflectionChain {
    private ReflectionChain() {}

    public static String concat(String text, Object other) { return Intrinsics.stringPlus(text, other); }
}
