// Stand-in for an obfuscated kotlin-stdlib name (ExceptionsKt): b = Throwable.stackTraceToString(); hands on to kotlin-stdlib.
package app.compat;

public final class E_2 {
    public static String b(Throwable error) {
        return kotlin.ExceptionsKt.stackTraceToString(error);
    }
}
