// Stand-in for kotlin.collections.MapsKt.mapOf(Pair...) under an obfuscated name, taking i5.c_2 pairs; hands on to kotlin-stdlib.
package j5;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class t_2 {
    private t_2() {}

    public static Map c(i5.c_2... pairs) { return toMap(pairs); }

    private static Map toMap(i5.c_2... pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new Pair<>(pairs[i].a, pairs[i].b);
        }
        return MapsKt.mapOf(converted);
    }
}
