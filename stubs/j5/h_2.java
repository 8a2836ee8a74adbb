// Stand-in for kotlin.collections.CollectionsKt.listOf(vararg) under an obfuscated name; hands on to kotlin-stdlib.
package j5;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class h_2 {
    private h_2() {}

    public static List b(Object... items) { return CollectionsKt.listOf(items); }
}
