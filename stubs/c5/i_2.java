// Stand-in for kotlin.Unit under an obfuscated name; a is kotlin.Unit.INSTANCE.
package c5;

import kotlin.Unit;

public final class i_2 {
    public static final Unit a = Unit.INSTANCE;

    private i_2() {}
}
