// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: library error callback (default kind).
package events;

public interface EventErrorCallback {
    void handle(Object error);
}
