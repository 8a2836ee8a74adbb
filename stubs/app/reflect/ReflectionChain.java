// Stand-in for webview_flutter_android's report of a pigeon callback whose native instance is unknown (logged as a warning).
package app.reflect;

import android.util.Log;

public final class ReflectionChain {
    private ReflectionChain() {}

    public static void warn(String code, String message, String details) {
        Log.w("ReflectionChain", code + ": " + message + " " + details);
    }
}
