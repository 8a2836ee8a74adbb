// Stand-in for androidx emoji2's loader callback that hands the loaded font on.
package app.fonts;

import app.widget.EmojiInitCallback;

import java.util.concurrent.ThreadPoolExecutor;

public class FontCallback {
    public final EmojiInitCallback callback;
    public final ThreadPoolExecutor executor;

    public FontCallback(EmojiInitCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
