// Stand-in for kotlin.ResultKt.createFailure under a made-up name; makes an app.functional.Failure.
package camera.pigeon;

import app.functional.Failure;

public final class FailureFactory {
    private FailureFactory() {}

    public static Object create(Throwable exception) { return new Failure(exception); }
}
