// Stand-in for firebase-encoders' property helpers under a made-up name; hands on to app.logging.ErrorLogger. Members only.
package tags;

public final class TagChain {
    private TagChain() {}

    public static Object wrap(Class type, Object value) {
        return app.logging.ErrorLogger.annotationMap(type, value);
    }

    public static Object advance(Object value, int tag) {
        return app.logging.ErrorLogger.withTag(value, tag);
    }

    public static Object seal(Object value) {
        return app.logging.ErrorLogger.buildProperties(value);
    }
}
