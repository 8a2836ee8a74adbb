// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (same bridges as N4.o_2).
package M4;

public interface j_2 extends N4.o_2 {
}
