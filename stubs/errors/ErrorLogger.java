// Stand-in for the webview_flutter plugin's pigeon error log under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package errors;

public final class ErrorLogger {
    private ErrorLogger() {}

    public static void logError(String code, String message, String details) {
    }
}
