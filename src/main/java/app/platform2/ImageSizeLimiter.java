/*
 * Header listener that caps a decoded image's longer side at 4096 pixels and keeps its aspect
 * ratio.
 */
package app.platform2;

import android.graphics.ImageDecoder;

import app.widget.AmplitudeConverter;
import kotlin.jvm.internal.Intrinsics;
import decoding.ImageDecoderHelper;

public final class ImageSizeLimiter implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
        Intrinsics.checkNotNullParameter(imageInfo, "info");
        Intrinsics.checkNotNullParameter(source, "<unused var>");
        ImageDecoderHelper.configure(imageDecoder);
        // The scale never exceeds 1, so smaller images keep their size; for example 8192×2048
        // gives 0.5, hence a target of 4096×1024.
        final double scale = Math.min(1.0d, 4096.0d / Math.max(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight()));
        // Math.max keeps each target side at least 1 pixel for very thin images.
        imageDecoder.setTargetSize(Math.max(1, AmplitudeConverter.toInt(imageInfo.getSize().getWidth() * scale)), Math.max(1, AmplitudeConverter.toInt(imageInfo.getSize().getHeight() * scale)));
    }
}
