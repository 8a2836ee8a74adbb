// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault(it, 10) under an obfuscated name; hands on to kotlin-stdlib.
package j5;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {}

    public static int i(Iterable items) { return CollectionsKt.collectionSizeOrDefault(items, 10); }
}
