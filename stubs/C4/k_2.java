// Stand-in for firebase-encoders' "no encoder for this type" error (d) under another obfuscated name; hands on to the one set, app.logging.ErrorLogger.
package C4;

import app.logging.ErrorLogger;

public final class k_2 {
    private k_2() {
    }

    public static RuntimeException d(Object value) {
        return ErrorLogger.encodingNotSupported(value);
    }
}
