// Stand-in for kotlin.jvm.functions.Function1 (a continuation step taking the previous outcome) under a made-up name.
package functions;

import kotlin.jvm.functions.Function1;

public interface Continuation extends Function1<Object, Object> {
}
