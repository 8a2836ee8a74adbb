// Stand-in for kotlin.collections.EmptyMap under a made-up name; INSTANCE is kotlin's empty map.
package app.collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class NoEntries {
    public static final Map INSTANCE = MapsKt.emptyMap();

    private NoEntries() {}
}
