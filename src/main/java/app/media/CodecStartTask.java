/*
 * A runnable whose mode selects the work. Mode 0 builds, configures and starts the named codec
 * from the encoder's format and then creates the output writer. Any other mode marks the encoder
 * as draining when nothing is pending, and drains at once if a pending index is set.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class CodecStartTask implements Runnable {
	public final int mode;
	public final AudioCodec encoder;

	public CodecStartTask(AudioCodec encoder, int i) {
		this.mode = i;
		this.encoder = encoder;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				AudioCodec encoder = this.encoder;
				MediaFormat format = encoder.format;
				int integer = format.getInteger("sample-rate");
				int integer2 = format.getInteger("channel-count");
				// bytes per microsecond of 16-bit PCM
				encoder.frameScale = (16 / 8.0f) * integer * integer2 * 1.0E-6f;
				try {
					MediaCodec createByCodecName = MediaCodec.createByCodecName(encoder.codecName);
					Intrinsics.checkNotNullExpressionValue(createByCodecName, "createByCodecName(...)");
					encoder.codec = createByCodecName;
					// Callbacks run on the encoder's looper. They are set before configure,
					// because MediaCodec requires async mode to be set before configuration.
					createByCodecName.setCallback(new CodecCallback(encoder), new Handler(encoder.getLooper()));
					// Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE.
					createByCodecName.configure(format, null, null, 1);
					createByCodecName.start();
					encoder.output = encoder.backend.create(encoder.config.trackId);
					return;
				} catch (Exception e) {
					// Any failure, including in writer creation, goes to fail(), and the output is
					// not assigned.
					encoder.fail(e);
					return;
				}
			default:
				AudioCodec encoder2 = this.encoder;
				if (encoder2.pending == null) {
					encoder2.draining = true;
					if (encoder2.pendingIndex >= 0) {
						encoder2.drain();
						return;
					}
					return;
				}
				return;
		}
	}
}
