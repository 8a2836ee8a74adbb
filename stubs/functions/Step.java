// Stand-in for kotlin.jvm.functions.Function0 under a made-up name (run() = invoke()); a Step can be held as a session.RouteSession.
package functions;

public interface Step extends session.RouteSession {
    Object run();

    @Override
    default Object invoke() { return run(); }
}
