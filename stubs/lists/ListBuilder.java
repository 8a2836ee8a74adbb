// Stand-in for the ML Kit logging builder of segmenter option lists.
package lists;

import java.util.List;

import app.widget.ErrorCode;

public final class ListBuilder {
    public final int kind;
    public List<?> items;
    public ErrorCode errorCode;

    public ListBuilder(int kind) {
        this.kind = kind;
    }
}
