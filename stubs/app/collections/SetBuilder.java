// Stand-in for kotlin.collections.SetsKt.setOf(vararg) under a made-up name; hands on to kotlin-stdlib.
package app.collections;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetBuilder {
    private SetBuilder() {}

    @SafeVarargs
    public static <T> Set<T> of(T... items) { return SetsKt.setOf(items); }
}
