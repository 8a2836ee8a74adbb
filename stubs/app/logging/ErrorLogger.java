// Stand-in for firebase-encoders' property helpers (AtProtobuf tag, property map, "not supported" error) under a made-up name; the one set that support.ErrorLogger, tags.TagChain and errors.ErrorFactory hand on to. Members only, no behaviour.
package app.logging;

import java.util.HashMap;

public final class ErrorLogger {
    private ErrorLogger() {}

    public static HashMap annotationMap(Class type, Object value) {
        return new HashMap();
    }

    public static Object withTag(Object value, int tag) {
        return value;
    }

    public static Object buildProperties(Object value) {
        return value;
    }

    public static RuntimeException encodingNotSupported(Object value) {
        return new UnsupportedOperationException();
    }
}
