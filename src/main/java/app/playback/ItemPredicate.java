/*
 * Predicate that passes the stored flag, the inverted value and the item, cast to pa, to the
 * static ln.a when type is 0 and to ln.b otherwise. Both booleans are fixed at construction, so
 * one instance applies the same settings to every item.
 */
package app.playback;

import com.apple.android.music.playback.ln;
import com.apple.android.music.playback.nn;
import com.apple.android.music.playback.pa;

public final class ItemPredicate implements nn {
    public final int type;
    public final boolean flag;
    public final boolean inverted;

    public ItemPredicate(int type, boolean flag, boolean inverted) {
        this.type = type;
        this.flag = flag;
        this.inverted = inverted;
    }

    @Override
    public final boolean a(Object item) {
        switch (this.type) {
            default: {
                return ln.b(this.flag, this.inverted, ((pa) item));
            }
            case 0: {
                return ln.a(this.flag, this.inverted, ((pa) item));
            }
        }
    }
}
