/*
 * Orders two positions in a list of titles for a sort whose mode comes from the channel call's
 * method name, returning a negative, zero or positive Integer.
 */
package app.platform2;

import app.call.ChannelCall;
import app.compat.SortKeyComparator;
import app.lambda.BinaryFunction;

import java.util.ArrayList;
import java.util.Objects;

public final class SortComparator implements BinaryFunction {
    public final ChannelCall call;
    public final ArrayList items;
    public final SortKeyComparator comparator;

    public SortComparator(ChannelCall methodCall, ArrayList arrayList, SortKeyComparator sortKeyComparator) {
        call = methodCall;
        items = arrayList;
        comparator = sortKeyComparator;
    }

    @Override
    public final Object compare(Object obj, Object obj2) {
        Integer left = (Integer) obj;
        Integer right = (Integer) obj2;
        String method = (String) call.method;
        // Empty titles sort after non-empty ones, except when sorting search titles.
        if (!Objects.equals(method, "sortSearchTitles") && (((CharSequence) items.get(left.intValue())).length() == 0) != (((CharSequence) items.get(right.intValue())).length() == 0)) {
            // This check comes before the direction is read, so empty titles also go last in a
            // Descending sort.
            return ((CharSequence) items.get(left.intValue())).length() == 0 ? 1 : -1;
        }
        boolean descending = method.endsWith("Descending");
        SortKeyComparator sortKeyComparator = comparator;
        int result;
        // Descending order is produced by swapping the arguments to compareKeys, not by negating
        // its result.
        if (descending) {
            String rightTitle = (String) items.get(right.intValue());
            result = sortKeyComparator.compareKeys(rightTitle, (String) items.get(left.intValue()));
        } else {
            String leftTitle = (String) items.get(left.intValue());
            result = sortKeyComparator.compareKeys(leftTitle, (String) items.get(right.intValue()));
        }
        // Equal keys fall back to list position, always ascending even in descending mode. For
        // example, indices 3 and 5 give -1, so tied titles keep their original order.
        if (result == 0) {
            int leftIndex = left.intValue();
            int rightIndex = right.intValue();
            result = leftIndex >= rightIndex ? (leftIndex == rightIndex ? 0 : 1) : -1;
        }
        return result;
    }
}
