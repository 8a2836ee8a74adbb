// Stand-in for kotlin.Result.Failure under a made-up name.
package app.functional;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() { return "Failure(" + exception + ")"; }
}
