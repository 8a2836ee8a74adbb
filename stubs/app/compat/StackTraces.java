// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: a stack-trace formatter (kind 20).
package app.compat;

public final class StackTraces {
    public static Object describe(Throwable error) { return null; }
}
