// Stand-in for an alias of the Flutter embedding's MethodCall (b = method, c = arguments, M = argument); the call object the stand-in messenger builds.
package R0;

public class A_2 extends call.MethodCall {
    public final String b;
    public final Object c;

    public A_2(String method, Object arguments) {
        super(method, arguments);
        this.b = method;
        this.c = arguments;
    }

    public final <T> T M(String key) {
        return argument(key);
    }
}
