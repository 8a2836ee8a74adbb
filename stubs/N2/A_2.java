// Stand-in for an alias of the Flutter embedding's MethodCall (r = method, s = arguments, K = argument).
package N2;

public class A_2 extends call.MethodCall {
    public final String r;
    public final Object s;

    public A_2(String method, Object arguments) {
        super(method, arguments);
        this.r = method;
        this.s = arguments;
    }

    public final <T> T K(String key) {
        return argument(key);
    }
}
