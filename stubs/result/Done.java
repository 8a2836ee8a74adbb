// Stand-in for kotlin.Unit under a made-up name; callers hold INSTANCE as a Done, so it is its own singleton.
package result;

import kotlin.Unit;

public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {}

    @Override
    public String toString() { return Unit.INSTANCE.toString(); }
}
