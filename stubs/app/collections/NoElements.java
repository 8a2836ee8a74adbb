// Stand-in for kotlin.collections.EmptyList under a made-up name; INSTANCE is kotlin's empty list.
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NoElements {
    public static final List INSTANCE = CollectionsKt.emptyList();

    private NoElements() {}
}
