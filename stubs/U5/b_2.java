// Stand-in for firebase-encoders' property helpers (s = property map, m = tag level, y = build) under another obfuscated name; hands on to the one set, app.logging.ErrorLogger.
package U5;

import app.logging.ErrorLogger;

public final class b_2 {
    private b_2() {
    }

    public static Object s(Class<?> annotationType, Object annotation) {
        return ErrorLogger.annotationMap(annotationType, annotation);
    }

    public static Object m(Object property, int tag) {
        return ErrorLogger.withTag(property, tag);
    }

    public static Object y(Object property) {
        return ErrorLogger.buildProperties(property);
    }
}
