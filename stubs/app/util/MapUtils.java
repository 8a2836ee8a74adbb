// Stand-in for kotlin.collections.MapsKt.mapOf(Pair...) under a made-up name, taking app.functional.Pair2 pairs; hands on to kotlin-stdlib.
package app.util;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapUtils {
    private MapUtils() {}

    public static Map of(app.functional.Pair2... pairs) { return toMap(pairs); }

    private static Map toMap(app.functional.Pair2... pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new Pair<>(pairs[i].first, pairs[i].second);
        }
        return MapsKt.mapOf(converted);
    }
}
