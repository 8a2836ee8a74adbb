// Stand-in for EmojiCompat's FontRequestMetadataLoader (obfuscated name): t = lock, x = callback, s = font helper, q = context, c = retrieveFontInfo, b = cleanUp; members only, no behaviour.
package z0;

public class n_2 {
    public final Object t = new Object();
    public app.widget.e5_2 x;
    public a3.s_2 s;
    public android.content.Context q;

    /**
     * Returns a new object instead of querying the font provider as EmojiCompat does.
     */
    public app.fonts.h c() {
        return new app.fonts.h();
    }

    public void b() {
    }
}
