// Stand-in for media3's AudioProcessor interface (with AudioFormat, UnsupportedAudioFormatException and EMPTY_BUFFER).
package androidx.media3.common.audio;

import androidx.media3.common.C;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Takes PCM in queueInput and hands the processed PCM out through getOutput, as media3's does. */
public interface AudioProcessor {
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    final class AudioFormat {
        public static final AudioFormat NOT_SET = new AudioFormat(-1, -1, -1);

        public final int sampleRate;
        public final int channelCount;
        public final int encoding;
        public final int bytesPerFrame;

        public AudioFormat(int sampleRate, int channelCount, int encoding) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.encoding = encoding;
            int sample = C.bytesPerSample(encoding);
            this.bytesPerFrame = sample > 0 && channelCount > 0 ? sample * channelCount : -1;
        }

        @Override
        public String toString() {
            return "AudioFormat[sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", encoding=" + encoding + "]";
        }
    }

    final class UnsupportedAudioFormatException extends Exception {
        public final AudioFormat inputAudioFormat;

        public UnsupportedAudioFormatException(String message, AudioFormat inputAudioFormat) {
            super(message + " " + inputAudioFormat);
            this.inputAudioFormat = inputAudioFormat;
        }
    }

    AudioFormat configure(AudioFormat inputAudioFormat) throws UnsupportedAudioFormatException;

    boolean isActive();

    void queueInput(ByteBuffer inputBuffer);

    void queueEndOfStream();

    ByteBuffer getOutput();

    boolean isEnded();

    void flush();

    void reset();
}
