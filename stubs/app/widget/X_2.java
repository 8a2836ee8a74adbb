// Stand-in for androidx core's TypefaceCompatUtil (obfuscated name): d = mmap; members only, no behaviour.
package app.widget;

public final class X_2 {
    private X_2() {
    }

    public static java.nio.MappedByteBuffer d(android.content.Context context, android.net.Uri uri) {
        return null;
    }
}
