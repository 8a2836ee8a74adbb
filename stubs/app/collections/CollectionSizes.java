// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault(it, 10) under a made-up name; hands on to kotlin-stdlib.
package app.collections;

import kotlin.collections.CollectionsKt;

public final class CollectionSizes {
    private CollectionSizes() {}

    public static int sizeOf(Iterable items) { return CollectionsKt.collectionSizeOrDefault(items, 10); }
}
