/*
 * A holder that cannot be instantiated, with one decoder setting step that callers apply to the
 * ImageDecoder they are handed before it decodes.
 */
package decoding;

import android.graphics.ImageDecoder;

/** Decoder settings shared by the image conversions (API 28). */
public final class ImageDecoderHelper {
    private ImageDecoderHelper() {
    }

    /**
     * Decodes into a software bitmap, so the result can be read back and compressed on any
     * device (hardware bitmaps cannot be drawn into or have their pixels read).
     */
    public static void configure(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
