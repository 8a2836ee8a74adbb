// Stand-in for androidx emoji2's FontRequestMetadataLoader (lock object, executor, listener).
package app.fonts;

import java.util.concurrent.ThreadPoolExecutor;

public class FontLoaderHelper {
    public final Object value = new Object();
    public ThreadPoolExecutor executor;

    public void addListener(FontCallback callback) {
    }
}
