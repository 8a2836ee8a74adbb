// Stand-in for kotlin.jvm.functions.Function0 under an obfuscated name (b() = invoke()).
package p5;

public interface a_2 {
    Object b();
}
