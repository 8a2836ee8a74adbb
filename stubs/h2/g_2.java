// Stand-in for androidx.webkit's WebSettings adapter and boundary converter holder (members only): b = the boundary object, s = set the flag.
package h2;

public class g_2 {
    public final Object b;

    public g_2(Object boundary, int kind) {
        this.b = boundary;
    }

    public void s(boolean enabled) {}
}
