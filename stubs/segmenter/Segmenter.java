// Stand-in for the ML Kit subject segmenter; a plain colour-key segmentation replaces the on-device model.
package segmenter;

import android.graphics.Bitmap;
import android.graphics.Color;

import segmentation.SegmentationResult;
import segmentation.SegmenterOptions;

public final class Segmenter {
    /** Largest per-channel distance from the background colour that still counts as background. */
    private static final int TOLERANCE = 24;

    public final SegmenterOptions options;

    public Segmenter(SegmenterOptions options) {
        this.options = options;
    }

    /**
     * The colour of the top-left pixel is taken as the background. Pixels close to it, and pixels
     * that are already transparent, become transparent; all others are kept as the subject.
     */
    public SegmentationResult process(Bitmap input) {
        if (!options.foregroundBitmap) {
            return new SegmentationResult(null);
        }
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        int background = pixels.length == 0 ? 0 : pixels[0];
        for (int index = 0; index < pixels.length; index++) {
            int pixel = pixels[index];
            // With background (255,255,255,255), pixel (240,250,255,255) differs by at most 15 per
            // channel and is cleared; (200,250,255,255) differs by 55 in red and is kept.
            if (Color.alpha(pixel) == 0 || isNear(pixel, background)) {
                pixels[index] = Color.TRANSPARENT;
            }
        }
        // The input bitmap is left unchanged.
        Bitmap foreground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        foreground.setPixels(pixels, 0, width, 0, 0, width, height);
        return new SegmentationResult(foreground);
    }

    private static boolean isNear(int pixel, int background) {
        return Math.abs(Color.red(pixel) - Color.red(background)) <= TOLERANCE
            && Math.abs(Color.green(pixel) - Color.green(background)) <= TOLERANCE
            && Math.abs(Color.blue(pixel) - Color.blue(background)) <= TOLERANCE
            && Math.abs(Color.alpha(pixel) - Color.alpha(background)) <= TOLERANCE;
    }
}
