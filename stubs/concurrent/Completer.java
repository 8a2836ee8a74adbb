// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: concurrent-futures completer (kind 6).
package concurrent;

public class Completer {
    /**
     * Always false and completes nothing. The library's Completer sets the future and returns true
     * when it is the one to complete it.
     */
    public boolean set(Object value) { return false; }

    public boolean setException(Throwable error) { return false; }
}
