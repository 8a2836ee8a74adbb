// Stand-in for kotlin.jvm.internal.Ref.LongRef under an obfuscated name (a = element).
package x5;

public final class l_2 {
    public long a;
}
