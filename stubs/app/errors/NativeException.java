// Stand-in for the Play services API exception (ApiException) and its status code.
package app.errors;

public class NativeException extends Exception {
    public final Status status;

    public NativeException(int code, String message) {
        super(code + ": " + message);
        this.status = new Status(code);
    }

    public static final class Status {
        public final int code;

        public Status(int code) {
            this.code = code;
        }
    }
}
