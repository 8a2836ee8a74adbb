// Stand-in for kotlin.text.StringsKt.trim(CharSequence) under an obfuscated name; hands on to kotlin-stdlib.
package y5;

import kotlin.text.StringsKt;

public final class d_2 {
    private d_2() {}

    public static CharSequence u(StringBuilder text) { return StringsKt.trim(text); }
}
