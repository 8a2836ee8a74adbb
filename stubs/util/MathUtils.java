// Stand-in for Kotlin's RangesKt.coerceAtLeast(value, 0) under a made-up name; hands on to kotlin-stdlib.
package util;

public final class MathUtils {
    private MathUtils() {
    }

    public static long coerceNonNegative(long value) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, 0L);
    }
}
