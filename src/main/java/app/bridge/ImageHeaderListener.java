/*
 * Runs when an Android ImageDecoder has read an image header and passes the decoder to
 * ImageDecoderHelper.configure. Kinds 0 to 2 stop there. Any other kind also sets a target size,
 * so the decoded bitmap's longer side is capped at 4096 pixels.
 */
package app.bridge;

import android.graphics.ImageDecoder;

import kotlin.math.MathKt;
import decoding.ImageDecoderHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int kind;

    public ImageHeaderListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        // Kinds 0, 1 and 2 are identical; only the default branch reads imageInfo, which is why
        // only that branch names it "info" in its null check.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
                Intrinsics.checkNotNullParameter(imageInfo, "<unused var>");
                Intrinsics.checkNotNullParameter(source, "<unused var>");
                ImageDecoderHelper.configure(imageDecoder);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
                Intrinsics.checkNotNullParameter(imageInfo, "<unused var>");
                Intrinsics.checkNotNullParameter(source, "<unused var>");
                ImageDecoderHelper.configure(imageDecoder);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
                Intrinsics.checkNotNullParameter(imageInfo, "<unused var>");
                Intrinsics.checkNotNullParameter(source, "<unused var>");
                ImageDecoderHelper.configure(imageDecoder);
                return;
            default:
                Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
                Intrinsics.checkNotNullParameter(imageInfo, "info");
                Intrinsics.checkNotNullParameter(source, "<unused var>");
                ImageDecoderHelper.configure(imageDecoder);
                int width = imageInfo.getSize().getWidth();
                int height = imageInfo.getSize().getHeight();
                // Scale down so the longer side is at most 4096 pixels, never upscale
                double min = Math.min(1.0d, 4096.0d / Math.max(width, height));
                // Example: 8000x2000 gives min 0.512 and a target of 4096x1024, while 1000x800
                // keeps min 1.0 and stays 1000x800; Math.max(1, …) stops a thin side from rounding
                // to zero, so 10000x1 becomes 4096x1 rather than 4096x0.
                int round = Math.max(1, MathKt.roundToInt(min * width));
                int round2 = Math.max(1, MathKt.roundToInt(min * height));
                // Setting the target size in the header callback makes the decoder scale while it
                // decodes, so no full-size bitmap is allocated first.
                imageDecoder.setTargetSize(round, round2);
                return;
        }
    }
}
