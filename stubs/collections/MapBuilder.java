// Stand-in for kotlin.collections.MapsKt.mapOf(Pair...) under a made-up name, taking tuples.KeyValue pairs; hands on to kotlin-stdlib.
package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapBuilder {
    private MapBuilder() {}

    public static Map mapOf(tuples.KeyValue... pairs) { return toMap(pairs); }

    private static Map toMap(tuples.KeyValue... pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new Pair<>(pairs[i].key, pairs[i].value);
        }
        return MapsKt.mapOf(converted);
    }
}
