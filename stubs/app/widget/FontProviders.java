// Stand-in for androidx emoji2's DefaultEmojiCompatConfig font provider lookup (none on a host).
package app.widget;

import app.fonts.FontResult;

public final class FontProviders {
    private FontProviders() {
    }

    public static FontResult find(Object config) {
        return null;
    }
}
