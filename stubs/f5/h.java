// Stand-in for kotlin.coroutines.CoroutineContext under an obfuscated name.
package f5;

import kotlin.coroutines.CoroutineContext;

public interface h extends CoroutineContext {
}
