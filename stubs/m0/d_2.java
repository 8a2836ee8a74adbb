// Stand-in for androidx core's TypefaceCompat (obfuscated name): a = its implementation; members only.
package m0;

public final class d_2 {
    public static final app.widget.W_2 a = new app.widget.W_2();

    private d_2() {
    }
}
