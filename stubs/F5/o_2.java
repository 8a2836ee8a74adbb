// Stand-in for kotlin.text.StringsKt.toLongOrNull under an obfuscated name; hands on to kotlin-stdlib.
package F5;

import kotlin.text.StringsKt;

public final class o_2 {
    private o_2() {}

    public static Long c(String text) { return StringsKt.toLongOrNull(text); }
}
