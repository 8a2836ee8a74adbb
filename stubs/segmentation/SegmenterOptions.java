// Stand-in for the ML Kit subject segmenter options.
package segmentation;

import java.util.ArrayList;
import java.util.List;

import options.SegmenterOptionsBuilder;

public final class SegmenterOptions {
    public final boolean foregroundBitmap;

    public SegmenterOptions(SegmenterOptionsBuilder builder) {
        this.foregroundBitmap = builder.enabled;
    }

    /** The outputs these options ask for, as logged with the model options. */
    public List<String> asList() {
        List<String> outputs = new ArrayList<>();
        if (foregroundBitmap) {
            outputs.add("foreground_bitmap");
        }
        return outputs;
    }
}
