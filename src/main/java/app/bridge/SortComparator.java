/*
 * Compares two indices into a list of strings by the strings they point at, through the collator,
 * returning an Integer as a Function2. The key sets direction and whether empty strings are pushed
 * last; equal text falls back to index order, so no two distinct indices compare as equal.
 */
package app.bridge;

import com.lordatix.ultrapod.MainActivity;

import app.text.TextComparator;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SortComparator implements Function2<Object, Object, Object> {
    public final String key;
    public final ArrayList items;
    public final TextComparator collator;

    public SortComparator(String key, ArrayList items, TextComparator collator) {
        this.key = key;
        this.items = items;
        this.collator = collator;
    }

    @Override
    public Object invoke(Object object, Object object2) {
        int order;
        Integer first = (Integer) object;
        Integer second = (Integer) object2;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        String key = this.key;
        ArrayList arrayList = this.items;
        // Outside title search, empty entries sort after non-empty ones.
        if (!Intrinsics.areEqual(key, "sortSearchTitles")) {
            // E.g. "" at index 2 against "b" at index 4 returns 1, putting the empty entry after,
            // for ascending and descending keys alike.
            boolean firstEmpty = ((CharSequence) arrayList.get(first.intValue())).length() == 0;
            if (firstEmpty != (((CharSequence) arrayList.get(second.intValue())).length() == 0)) {
                return ((CharSequence) arrayList.get(first.intValue())).length() == 0 ? 1 : -1;
            }
        }
        // A key ending in Descending swaps the operands, e.g. "a" against "b" then gives a
        // positive order, putting "b" first.
        if (StringsKt.endsWith(key, "Descending", false)) {
            String left = (String) arrayList.get(second.intValue());
            order = this.collator.compare(left, (String) arrayList.get(first.intValue()));
        } else {
            String left = (String) arrayList.get(first.intValue());
            order = this.collator.compare(left, (String) arrayList.get(second.intValue()));
        }
        if (order != 0) {
            return Integer.valueOf(order);
        }
        // Equal text, e.g. two "x" entries at 3 and 5, keeps 3 before 5, so the list's original
        // order is preserved.
        int firstIndex = first.intValue();
        int secondIndex = second.intValue();
        if (firstIndex < secondIndex) {
            return -1;
        }
        return firstIndex > secondIndex ? 1 : 0;
    }
}
