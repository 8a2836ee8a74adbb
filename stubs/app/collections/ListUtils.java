// Stand-in for kotlin.collections.CollectionsKt (listOf(vararg), toList) under a made-up name; hands on to kotlin-stdlib.
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListUtils {
    private ListUtils() {}

    public static List asList(Object... items) { return CollectionsKt.listOf(items); }

    public static <T> List<T> copyOf(Iterable<? extends T> items) { return CollectionsKt.toList(items); }
}
