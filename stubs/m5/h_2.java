// Stand-in for kotlin.coroutines.CoroutineContext under an obfuscated name.
package m5;

import kotlin.coroutines.CoroutineContext;

public interface h_2 extends CoroutineContext {
}
