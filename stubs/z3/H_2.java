// Stand-in for EmojiCompat's MetadataRepo (obfuscated name); members only.
package z3;

public class H_2 {
    public final android.graphics.Typeface typeface;
    public final Object metadataList;

    public H_2(android.graphics.Typeface typeface, Object metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
