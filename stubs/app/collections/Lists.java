// Stand-in for kotlin.collections.CollectionsKt.listOf(vararg) under a made-up name; hands on to kotlin-stdlib.
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Lists {
    private Lists() {}

    public static List of(Object... items) { return CollectionsKt.listOf(items); }
}
