// Stand-in for a kotlin.jvm.functions.Function0 teardown handle under a made-up name: close() and teardown() both invoke it.
package session;

import kotlin.jvm.functions.Function0;

public interface RouteSession extends Function0<Object> {
    default void close() { invoke(); }

    default void teardown() { invoke(); }
}
