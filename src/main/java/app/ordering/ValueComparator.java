/*
 * Compares the head rows of two (URI, cursor) pairs, reading columns by position, and returns a
 * boxed int. The URI half of each pair is never read.
 */
package app.ordering;

import android.database.Cursor;

import kotlin.Pair;

/**
 * Orders two media collection cursors by their current (head) rows, in the order the media page
 * is sorted: newer datetaken first, and on equal dates the smaller _id first. Each argument is a
 * Pair of (collection URI, cursor) whose projection starts with _id (0), _display_name (1) and
 * datetaken (2). A null datetaken sorts after every date, as it does in the provider's
 * "datetaken DESC" order.
 */
public final class ValueComparator {
    public final int kind;

    public ValueComparator(int kind) {
        this.kind = kind;
    }

    /** Returns a positive Integer when b comes before a, a negative one when a comes first, else 0. */
    public Object invoke(Object a, Object b) {
        Cursor first = (Cursor) ((Pair) a).getSecond();
        Cursor second = (Cursor) ((Pair) b).getSecond();
        boolean firstUndated = first.isNull(2);
        boolean secondUndated = second.isNull(2);
        // When exactly one row is undated, that row goes last; for example, an undated first row
        // against a dated second row gives 1.
        if (firstUndated != secondUndated) {
            return firstUndated ? 1 : -1;
        }
        if (!firstUndated) {
            // The arguments are swapped to put the newest first: dates 200 and 100 give
            // Long.compare(100, 200) = -1, so the first row leads.
            int byDate = Long.compare(second.getLong(2), first.getLong(2));
            if (byDate != 0) {
                return byDate;
            }
        }
        // Reached on equal dates or when both rows are undated; for example, ids 5 and 9 give -1.
        return Long.compare(first.getLong(0), second.getLong(0));
    }
}
