// Stand-in for androidx core's TraceCompat holder (obfuscated name); members only.
package p0;

public final class d_2 {
    public static int a;

    private d_2() {
    }
}
