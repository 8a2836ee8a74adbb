// Stand-in for kotlin.text.StringsKt.toLongOrNull under a made-up name; hands on to kotlin-stdlib.
package app.util;

import kotlin.text.StringsKt;

public final class NumberUtils {
    private NumberUtils() {}

    public static Long parseLongOrNull(String text) { return StringsKt.toLongOrNull(text); }
}
