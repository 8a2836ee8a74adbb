// Stand-in for kotlin.TuplesKt.to under a made-up name; the callers pass the value first and the key second.
package camera.pigeon;

import app.functional.Pair2;

public final class PairFactory {
    private PairFactory() {}

    public static Pair2 of(Object value, Object key) { return new Pair2<>(key, value); }
}
