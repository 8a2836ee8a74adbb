// Stand-in for kotlin.collections.CollectionsKt.listOf(element) under a made-up name; hands on to kotlin-stdlib.
package app.compat;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class UriListFactory {
    private UriListFactory() {}

    public static List of(Object element) { return CollectionsKt.listOf(element); }
}
