// Stands in for kotlin.math roundToInt under an obfuscated name (toInt and roundToInt are the same call).
package app.widget;

import kotlin.math.MathKt;

public final class AmplitudeConverter {
  private AmplitudeConverter() {}

  public static int roundToInt(double value) {
    return MathKt.roundToInt(value);
  }

  public static int toInt(double value) {
    return MathKt.roundToInt(value);
  }
}
