// Stand-in for media3's DefaultAudioSink (with its Builder, AudioProcessorChain and DefaultAudioProcessorChain): PCM goes through the processor chain, then to an AudioTrack.
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioTrack;

import androidx.media3.common.audio.AudioProcessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A small working sink: configure sets the input format on every processor of the chain and opens
 * a streaming AudioTrack of the format the chain puts out; handleBuffer hands the PCM through the
 * active processors in order and writes what comes out to the track.
 */
public class DefaultAudioSink {
    /** The processors the sink runs PCM through, in order. */
    public interface AudioProcessorChain {
        AudioProcessor[] getAudioProcessors();
    }

    public static class DefaultAudioProcessorChain implements AudioProcessorChain {
        private final AudioProcessor[] audioProcessors;

        public DefaultAudioProcessorChain(AudioProcessor... audioProcessors) {
            // Keeps only the given processors; media3's DefaultAudioProcessorChain also appends a
            // silence-skipping and a Sonic processor after them.
            this.audioProcessors = audioProcessors;
        }

        @Override
        public AudioProcessor[] getAudioProcessors() {
            return audioProcessors;
        }
    }

    public static final class Builder {
        private final Context context;
        private AudioProcessorChain audioProcessorChain;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioProcessorChain(AudioProcessorChain audioProcessorChain) {
            this.audioProcessorChain = audioProcessorChain;
            return this;
        }

        /** Builds the sink; with no chain set it processes nothing. */
        public DefaultAudioSink build() {
            return new DefaultAudioSink(audioProcessorChain != null ? audioProcessorChain : new DefaultAudioProcessorChain());
        }
    }

    public final AudioProcessorChain processorChain;
    public AudioProcessor.AudioFormat outputFormat = AudioProcessor.AudioFormat.NOT_SET;
    public AudioTrack audioTrack;
    private final List<AudioProcessor> active = new ArrayList<>();

    public DefaultAudioSink(AudioProcessorChain processorChain) {
        this.processorChain = processorChain;
    }

    /** Configures the chain for PCM of this format; throws when a processor refuses it. */
    public void configure(int sampleRate, int channelCount, int encoding) throws AudioProcessor.UnsupportedAudioFormatException {
        // Takes rate, channels and encoding and opens the AudioTrack at once, where media3's
        // configure takes a Format, throws ConfigurationException and creates the track later, on
        // the first buffer.
        release();
        AudioProcessor.AudioFormat format = new AudioProcessor.AudioFormat(sampleRate, channelCount, encoding);
        active.clear();
        for (AudioProcessor audioProcessor : processorChain.getAudioProcessors()) {
            AudioProcessor.AudioFormat next = audioProcessor.configure(format);
            audioProcessor.flush();
            if (audioProcessor.isActive()) {
                active.add(audioProcessor);
                format = next;
            }
        }
        outputFormat = format;
        // Any channel count other than one gets a stereo mask here, unlike media3, which picks the
        // mask from the channel count.
        android.media.AudioFormat trackFormat = new android.media.AudioFormat.Builder()
                .setSampleRate(format.sampleRate)
                .setEncoding(format.encoding)
                .setChannelMask(format.channelCount == 1 ? android.media.AudioFormat.CHANNEL_OUT_MONO : android.media.AudioFormat.CHANNEL_OUT_STEREO)
                .build();
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(trackFormat)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
    }

    public void play() {
        if (audioTrack != null) audioTrack.play();
    }

    public void pause() {
        if (audioTrack != null) audioTrack.pause();
    }

    /**
     * Consumes the buffer: every active processor gets what the one before put out, and the last
     * output is written to the track (float PCM as floats). Returns true once the buffer is handled.
     */
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount) {
        ByteBuffer data = buffer;
        for (AudioProcessor processor : active) {
            processor.queueInput(data);
            data = processor.getOutput();
        }
        // Writes with blocking calls and always reports the buffer handled, ignoring the
        // timestamp; media3's sink writes without blocking and returns false while input remains.
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        buffer.position(buffer.limit());
        if (bytes.length > 0 && audioTrack != null && outputFormat.encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT) {
            // A float track takes its PCM as floats only.
            float[] samples = new float[bytes.length / 4];
            ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer().get(samples);
            audioTrack.write(samples, 0, samples.length, AudioTrack.WRITE_BLOCKING);
        } else if (bytes.length > 0 && audioTrack != null) {
            audioTrack.write(bytes, 0, bytes.length, AudioTrack.WRITE_BLOCKING);
        }
        return true;
    }

    public void playToEndOfStream() {
        // Queues end of stream but neither drains the processors' remaining output nor stops the
        // track; media3's returns whether all data has been played.
        for (AudioProcessor processor : active) processor.queueEndOfStream();
    }

    public void flush() {
        for (AudioProcessor processor : active) processor.flush();
        if (audioTrack != null) audioTrack.flush();
    }

    public void release() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    /** reset: releases the track and resets every processor of the chain. */
    public void reset() {
        release();
        for (AudioProcessor processor : processorChain.getAudioProcessors()) processor.reset();
        active.clear();
        outputFormat = AudioProcessor.AudioFormat.NOT_SET;
    }
}
