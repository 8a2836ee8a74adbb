// Stand-in for kotlin.ResultKt.throwOnFailure under a made-up name; hands on to kotlin-stdlib.
package support;

public final class Checks {
    private Checks() {}

    public static void check(Object result) { kotlin.ResultKt.throwOnFailure(result); }
}
