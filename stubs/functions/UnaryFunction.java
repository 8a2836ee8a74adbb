// Stand-in for kotlin.jvm.functions.Function1 under a made-up name.
package functions;

import kotlin.jvm.functions.Function1;

public interface UnaryFunction extends Function1<Object, Object> {
}
