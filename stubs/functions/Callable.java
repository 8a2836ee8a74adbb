// Stand-in for kotlin.jvm.functions.Function0 under a made-up name.
package functions;

import kotlin.jvm.functions.Function0;

public interface Callable extends Function0<Object> {
    default Object call() { return invoke(); }
}
