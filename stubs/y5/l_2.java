// Stand-in for kotlin.jvm.internal.Intrinsics.areEqual on two strings under an obfuscated name; hands on to kotlin-stdlib.
package y5;

import kotlin.jvm.internal.Intrinsics;

public final class l_2 {
    private l_2() {}

    public static boolean d(String first, String second) { return Intrinsics.areEqual(first, second); }
}
