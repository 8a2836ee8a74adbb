// Stand-in for kotlin.coroutines.CoroutineContext.Element under an obfuscated name.
package f5;

import kotlin.coroutines.CoroutineContext;

public interface f_2 extends h, CoroutineContext.Element {
}
