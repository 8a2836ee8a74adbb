// Stand-in for kotlin.jvm.functions.Function2 under a made-up name (compare(a, b) = invoke(a, b)).
package app.lambda;

import kotlin.jvm.functions.Function2;

public interface BinaryFunction extends Function2<Object, Object, Object> {
    Object compare(Object first, Object second);

    @Override
    default Object invoke(Object first, Object second) { return compare(first, second); }
}
