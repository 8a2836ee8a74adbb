// Stand-in for kotlin.ExceptionsKt.addSuppressed under an obfuscated name; hands on to kotlin-stdlib.
package camera.pigeon;

import kotlin.ExceptionsKt;

public final class W3_2 {
    private W3_2() {}

    public static void a(Throwable target, Throwable suppressed) { ExceptionsKt.addSuppressed(target, suppressed); }
}
