/*
 * Function that casts its input to String and returns cg.a of it; non-String input raises
 * ClassCastException.
 */
package app.playback;

import com.apple.android.music.playback.cg;

import java.util.function.Function;

public final class StringMapper implements Function {
    @Override
    public final Object apply(final Object o) {
        return cg.a((String) o);
    }
}
