// Stand-in for the ML Kit subject segmentation result.
package segmentation;

import android.graphics.Bitmap;

public final class SegmentationResult {
    /** The input with every non-subject pixel transparent, or null when it was not asked for. */
    public final Bitmap foreground;

    public SegmentationResult(Bitmap foreground) {
        this.foreground = foreground;
    }
}
