// Stand-in for kotlin.Result under a made-up name (value holds the result or an app.functional.Failure).
package result;

import app.functional.Failure;

public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
