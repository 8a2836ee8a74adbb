// Stand-in for kotlin.coroutines.CoroutineContext.Key under an obfuscated name.
package f5;

import kotlin.coroutines.CoroutineContext;

public interface g_2 extends CoroutineContext.Key<CoroutineContext.Element> {
}
