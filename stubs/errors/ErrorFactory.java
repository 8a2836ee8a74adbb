// Stand-in for firebase-encoders' "encoding not supported" error under a made-up name; hands on to app.logging.ErrorLogger. Members only.
package errors;

public final class ErrorFactory {
    private ErrorFactory() {}

    public static RuntimeException create(Object value) {
        return app.logging.ErrorLogger.encodingNotSupported(value);
    }
}
