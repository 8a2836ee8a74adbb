// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (same bridges as T4.o_2).
package S4;

public interface i extends T4.o_2 {
}
