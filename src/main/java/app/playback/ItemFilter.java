/*
 * Predicate that casts each item to pa and asks the helper: c for type 0, e for any other type. A
 * non-pa item raises ClassCastException.
 */
package app.playback;

import com.apple.android.music.playback.ln;
import com.apple.android.music.playback.nn;
import com.apple.android.music.playback.pa;

public final class ItemFilter implements nn {
    public final int type;
    public final ln helper;

    public ItemFilter(ln helper, int type) {
        this.type = type;
        this.helper = helper;
    }

    @Override
    public final boolean a(Object item) {
        switch (this.type) {
            default: {
                return this.helper.e(((pa) item));
            }
            case 0: {
                return this.helper.c(((pa) item));
            }
        }
    }
}
