// Stand-in for kotlin.collections.MapsKt (mapOf(Pair...), mapCapacity) under a made-up name, taking app.tuple.KeyValue pairs; hands on to kotlin-stdlib.
package app.collections;

import java.util.Map;

import app.tuple.KeyValue;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class Maps {
    private Maps() {}

    public static Map of(KeyValue... pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new Pair<>(pairs[i].key, pairs[i].value);
        }
        return MapsKt.mapOf(converted);
    }

    public static int capacity(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }
}
