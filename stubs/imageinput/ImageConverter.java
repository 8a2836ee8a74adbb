// Stand-in for the ML Kit input image factory (InputImage.fromBitmap); the bitmap itself is the input.
package imageinput;

import android.graphics.Bitmap;

public final class ImageConverter {
    private ImageConverter() {
    }

    public static Bitmap convert(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("The input bitmap is not usable");
        }
        return bitmap;
    }
}
