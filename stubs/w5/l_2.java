// Stand-in for kotlin.jvm.functions.Function1 under an obfuscated name.
package w5;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1<Object, Object> {
}
