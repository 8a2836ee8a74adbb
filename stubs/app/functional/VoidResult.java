// Stand-in for kotlin.Unit under a made-up name; INSTANCE is kotlin.Unit.INSTANCE.
package app.functional;

import kotlin.Unit;

public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {}
}
