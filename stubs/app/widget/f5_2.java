// Stand-in for EmojiCompat's MetadataListReader (obfuscated name): a = read; members only, no behaviour.
package app.widget;

public final class f5_2 {
    private f5_2() {
    }

    public static Object a(java.nio.ByteBuffer buffer) {
        return null;
    }
}
