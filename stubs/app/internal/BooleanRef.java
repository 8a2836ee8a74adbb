// Stand-in for kotlin.jvm.internal.Ref.BooleanRef under a made-up name (claimed = element).
package app.internal;

public final class BooleanRef {
    public boolean claimed;
}
