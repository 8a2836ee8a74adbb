// Stand-in for androidx emoji2's FontRequestEmojiCompatConfig (its metadata loader).
package app.fonts;

public class FontResult {
    public FontLoaderHelper loader;
}
