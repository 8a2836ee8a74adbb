// Stand-in for androidx core's TypefaceCompatBaseImpl (obfuscated name): b = createFromFontInfo; members only, no behaviour.
package app.widget;

public class W_2 {
    public android.graphics.Typeface b(android.content.Context context, app.fonts.h[] fonts, int style) {
        return null;
    }
}
