// Stand-in for kotlin.collections.CollectionsKt (first, toList) under a made-up name; hands on to kotlin-stdlib.
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListOps {
    private ListOps() {}

    public static <T> T first(Iterable<? extends T> items) { return CollectionsKt.first(items); }

    public static <T> List<T> toList(Iterable<? extends T> items) { return CollectionsKt.toList(items); }
}
