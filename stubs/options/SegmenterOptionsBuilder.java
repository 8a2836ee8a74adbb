// Stand-in for the ML Kit subject segmenter options builder (foreground bitmap switch).
package options;

public final class SegmenterOptionsBuilder {
    /** When set, the segmenter returns the foreground as a bitmap. */
    public boolean enabled;
}
