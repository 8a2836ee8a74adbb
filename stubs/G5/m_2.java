// Stand-in for the fold lambda of kotlin.coroutines.CoroutineContext.plus under an obfuscated name; hands on to kotlin-stdlib (acc.plus(element) runs that same lambda).
package G5;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class m_2 implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    /** The int picks the lambda; 7 is the one used. */
    public m_2(int kind) {}

    @Override
    public CoroutineContext invoke(CoroutineContext acc, CoroutineContext.Element element) { return acc.plus(element); }
}
