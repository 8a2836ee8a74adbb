// Stand-in for kotlin.collections.CollectionsKt.arrayListOf(vararg) under a made-up name; hands on to kotlin-stdlib.
package app.collections;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class ArrayLists {
    private ArrayLists() {}

    @SafeVarargs
    public static <T> ArrayList<T> from(T... items) { return CollectionsKt.arrayListOf(items); }
}
