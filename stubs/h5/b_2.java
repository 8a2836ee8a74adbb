// Stand-in for kotlin.coroutines.Continuation under an obfuscated name.
package h5;

import kotlin.coroutines.Continuation;

public interface b_2 extends Continuation<Object> {
}
