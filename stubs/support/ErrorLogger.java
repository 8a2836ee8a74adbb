// Stand-in for firebase-encoders' property helpers under a made-up name; hands on to app.logging.ErrorLogger. Members only.
package support;

public final class ErrorLogger {
    private ErrorLogger() {}

    public static Object describe(Class type, Object value) {
        return app.logging.ErrorLogger.annotationMap(type, value);
    }

    public static Object atIndex(Object value, int tag) {
        return app.logging.ErrorLogger.withTag(value, tag);
    }

    public static Object register(Object value) {
        return app.logging.ErrorLogger.buildProperties(value);
    }

    public static RuntimeException failure(Object value) {
        return app.logging.ErrorLogger.encodingNotSupported(value);
    }
}
