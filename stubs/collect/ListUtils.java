// Stand-in for kotlin.collections.CollectionsKt.listOf(vararg) under a made-up name; hands on to kotlin-stdlib.
package collect;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListUtils {
    private ListUtils() {}

    public static List listOf(Object... items) { return CollectionsKt.listOf(items); }
}
