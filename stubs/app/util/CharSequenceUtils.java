// Stand-in for kotlin.text.StringsKt.isBlank under a made-up name; hands on to kotlin-stdlib.
package app.util;

import kotlin.text.StringsKt;

public final class CharSequenceUtils {
    private CharSequenceUtils() {}

    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }
}
