// Stand-in for kotlin.collections.CollectionsKt.listOf(element) under a made-up name; hands on to kotlin-stdlib.
package app.util;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SingleList {
    private SingleList() {}

    public static List of(Object element) { return CollectionsKt.listOf(element); }
}
