/*
 * Passes ready-made frames to an output writer and stamps each chunk with a timestamp from a
 * running frame count. start registers the format as a track and starts the writer once. encode
 * does nothing unless started, and stop stops the writer only if started. Because stop clears the
 * flag, a later encode is ignored and start can add a track again.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.widget.MuxerFactory;

import app.tracks.TrackInfo;

import app.output.OutputWriter;

import kotlin.jvm.internal.Intrinsics;

import app.audio.AudioSink;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaCodecEncoder implements Encoder {
	public final AudioSink sink;
	public final OutputWriter muxer;
	public final int frameSizeBytes;
	public final int sampleRate;
	public final MediaFormat format;
	public final MediaCodec.BufferInfo bufferInfo;
	public boolean started;
	public int trackIndex;
	public long totalFrames;

	public MediaCodecEncoder(TrackInfo trackInfo, MuxerFactory muxerFactory, MediaFormat mediaFormat, AudioSink audioSink) throws IOException, IllegalAccessException {
		Intrinsics.checkNotNullParameter(mediaFormat, "mediaFormat");
		this.format = mediaFormat;
		this.sink = audioSink;
		this.bufferInfo = new MediaCodec.BufferInfo();
		// -1 until start assigns the writer's track index.
		this.trackIndex = -1;
		this.muxer = muxerFactory.create(trackInfo.trackId);
		this.frameSizeBytes = mediaFormat.getInteger("x-frame-size-in-bytes");
		this.sampleRate = mediaFormat.getInteger("sample-rate");
	}

	@Override
	public final void start() throws Exception {
		if (this.started) {
			return;
		}
		MediaFormat mediaFormat = this.format;
		OutputWriter outputWriter = this.muxer;
		this.trackIndex = outputWriter.addTrack(mediaFormat);
		outputWriter.start();
		this.started = true;
	}

	@Override
	public final void stop() {
		if (this.started) {
			this.started = false;
			this.muxer.stop();
		}
	}

	@Override
	public final void encode(byte[] bArr) throws Exception {
		if (!this.started) {
			return;
		}
		ByteBuffer wrap = ByteBuffer.wrap(bArr);
		int i = this.frameSizeBytes;
		// Frames in this chunk, using integer division, so a trailing partial frame is not
		// counted. A frame size of 0 throws ArithmeticException.
		int remaining = wrap.remaining() / i;
		int position = wrap.position();
		MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
		bufferInfo.offset = position;
		// A fresh wrap has position 0 and limit equal to the array length, so the whole array is
		// described.
		bufferInfo.size = wrap.limit();
		// Uses frames before this chunk. Example: 48000 frames at 48000 Hz gives 1,000,000 µs.
		bufferInfo.presentationTimeUs = (this.totalFrames * 1000000) / this.sampleRate;
		OutputWriter outputWriter = this.muxer;
		// When the writer has output, its result goes to the sink. Otherwise the chunk is written
		// to this track.
		if (outputWriter.hasOutput()) {
			this.sink.write(outputWriter.read(wrap, bufferInfo));
		} else {
			outputWriter.write(this.trackIndex, wrap, bufferInfo);
		}
		// Counted after writing, so the next chunk's timestamp starts where this one ends.
		this.totalFrames += remaining;
	}
}
