// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: library async processor (kind 0).
package org.apache.tika.pipes.async;

public class AsyncProcessor {
    public static void a(AsyncProcessor processor, org.apache.tika.pipes.pipesiterator.TotalCounter counter) {}
}
