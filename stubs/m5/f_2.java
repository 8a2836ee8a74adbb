// Stand-in for kotlin.coroutines.CoroutineContext.Element under an obfuscated name.
package m5;

import kotlin.coroutines.CoroutineContext;

public interface f_2 extends h_2, CoroutineContext.Element {
}
