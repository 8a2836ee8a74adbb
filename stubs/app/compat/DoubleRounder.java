// Stand-in for kotlin.math.MathKt.roundToInt(Double) under a made-up name; hands on to kotlin-stdlib.
package app.compat;

import kotlin.math.MathKt;

public final class DoubleRounder {
    private DoubleRounder() {}

    public static int round(double value) { return MathKt.roundToInt(value); }
}
