// Stand-in for kotlin.coroutines.CoroutineContext.DefaultImpls (plus) under a made-up name; hands on to kotlin-stdlib.
package camera.pigeon;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ContextMerger {
    private ContextMerger() {
    }

    public static f5.h plus(CoroutineContext element, CoroutineContext context) {
        CoroutineContext merged = CoroutineContext.DefaultImpls.plus(element, context);
        return merged instanceof f5.h ? (f5.h) merged : new Merged(merged);
    }

    /** Presents a stdlib context under the obfuscated context type. */
    static final class Merged implements f5.h {
        final CoroutineContext context;

        Merged(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) { return context.get(key); }

        @Override
        public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) { return context.fold(initial, operation); }

        @Override
        public CoroutineContext plus(CoroutineContext other) { return context.plus(other); }

        @Override
        public CoroutineContext minusKey(CoroutineContext.Key<?> key) { return context.minusKey(key); }

        @Override
        public String toString() { return context.toString(); }
    }
}
