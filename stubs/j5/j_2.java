// Stand-in for kotlin.collections.CollectionsKt.throwIndexOverflow under an obfuscated name; hands on to kotlin-stdlib.
package j5;

import kotlin.collections.CollectionsKt;

public final class j_2 {
    private j_2() {}

    public static void h() { CollectionsKt.throwIndexOverflow(); }
}
