// Stand-in for kotlin.coroutines.EmptyCoroutineContext under an obfuscated name; hands on to kotlin-stdlib's EmptyCoroutineContext.
package m5;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public final class i implements h_2 {
    public static final i a = new i();

    private i() {}

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) { return EmptyCoroutineContext.INSTANCE.get(key); }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) { return EmptyCoroutineContext.INSTANCE.fold(initial, operation); }

    @Override
    public CoroutineContext plus(CoroutineContext context) { return EmptyCoroutineContext.INSTANCE.plus(context); }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) { return EmptyCoroutineContext.INSTANCE.minusKey(key); }

    @Override
    public String toString() { return EmptyCoroutineContext.INSTANCE.toString(); }
}
