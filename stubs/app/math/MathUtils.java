// Stand-in for kotlin.ranges.RangesKt.coerceIn under a made-up name; hands on to kotlin-stdlib.
package app.math;

import kotlin.ranges.RangesKt;

public final class MathUtils {
    private MathUtils() {}

    public static float clamp(float value, float min, float max) { return RangesKt.coerceIn(value, min, max); }
}
