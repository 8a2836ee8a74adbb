/*
 * A job whose mode picks one teardown step for the encoder. Mode 0 stops the codec, 1 releases it
 * and clears the field, 2 stops the output writer, and any other value releases the writer and
 * clears it. Each step skips a null target and returns Unit.
 */
package app.media;

import android.media.MediaCodec;

import kotlin.Unit;

import app.output.OutputWriter;

import app.jobs.Job;

public final class CodecReleaseTask implements Job {
	public final int mode;
	public final AudioCodec encoder;

	public CodecReleaseTask(AudioCodec encoder, int i) {
		this.mode = i;
		this.encoder = encoder;
	}

	@Override
	public final Object call() {
		switch (this.mode) {
			case 0:
				MediaCodec mediaCodec = this.encoder.codec;
				if (mediaCodec != null) {
					mediaCodec.stop();
				}
				return Unit.INSTANCE;
			case 1:
				AudioCodec encoder = this.encoder;
				MediaCodec mediaCodec2 = encoder.codec;
				if (mediaCodec2 != null) {
					mediaCodec2.release();
				}
				// Clearing the field after release makes a repeated mode-1 job a no-op.
				encoder.codec = null;
				return Unit.INSTANCE;
			case 2:
				OutputWriter outputWriter = this.encoder.output;
				if (outputWriter != null) {
					outputWriter.stop();
				}
				return Unit.INSTANCE;
			default:
				AudioCodec encoder2 = this.encoder;
				OutputWriter outputWriter2 = encoder2.output;
				if (outputWriter2 != null) {
					outputWriter2.release();
				}
				encoder2.output = null;
				return Unit.INSTANCE;
		}
	}
}
