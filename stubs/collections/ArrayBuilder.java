// Stand-in for kotlin.collections.CollectionsKt.listOf(vararg) under a made-up name; hands on to kotlin-stdlib.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ArrayBuilder {
    private ArrayBuilder() {}

    public static List listOf(Object... items) { return CollectionsKt.listOf(items); }
}
