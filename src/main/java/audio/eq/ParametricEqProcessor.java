/*
 * Applies a parametric equalizer of peaking filters to interleaved PCM as a Media3 audio
 * processor. setParameters checks a parameter map and publishes it as one EqualizerState snapshot.
 * For each buffer, queueInput reads that snapshot; when the revision changes, it builds
 * coefficients into whichever of the two cascades is not being heard and crossfades to it over
 * about 20 ms. configure must run before input is queued, because frame size, sample rate and
 * encoding come from it. Every result is written into one reusable direct buffer, so getOutput
 * must be called between queueInput calls.
 */
package audio.eq;

import androidx.media3.common.C;
import app.audio.EqualizerState;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.UnsupportedAudioFormatException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ParametricEqProcessor implements AudioProcessor
{
    /**
     * Starts disabled and empty at revision 0, which differs from lastRevision -1, so the first
     * buffer always builds a bank. Each buffer reads a single snapshot, so it never mixes two
     * configurations.
     */
    public final AtomicReference<EqualizerState> pendingConfig = new AtomicReference<>(
        new EqualizerState(false, 0.0, Collections.<Map>emptyList(), 0));
    /**
     * Set by flush; the filter state is then cleared by the next non-empty queueInput call rather
     * than at flush time.
     */
    public final AtomicBoolean needsReset = new AtomicBoolean();
    /**
     * activeBank is the cascade being heard; the other one receives new coefficients and is faded
     * in.
     */
    public final BiquadCascade[] filterBanks = new BiquadCascade[] {
        new BiquadCascade(), new BiquadCascade()
    };
    /**
     * Input buffers larger than this 1 MiB capacity are treated as size errors.
     */
    public final ByteBuffer outputBuffer = ByteBuffer.allocateDirect(1024 * 1024)
        .order(ByteOrder.LITTLE_ENDIAN);

    public AudioFormat inputFormat = AudioFormat.NOT_SET;

    public ByteBuffer pendingOutput = EMPTY_BUFFER;
    public boolean inputEnded;
    public int outputChannelCount;
    public int encoding;
    /**
     * Volatile, as are appliedRevision and errorStatus, so any thread calling getStatus sees the
     * latest written value.
     */
    public volatile int sampleRate;
    /**
     * -1 never matches a published revision, because those are checked to be at least 1, so
     * resetting to -1 forces a rebuild.
     */
    public long lastRevision = -1;
    public int activeBank;
    public boolean hasApplied;
    public long pendingRevision;
    /**
     * Frames left in the current crossfade; zero means no fade is running.
     */
    public int fadeRemaining;
    public int fadeSamples;
    public volatile long appliedRevision;
    public volatile ErrorStatus errorStatus = ErrorStatus.DEFAULT;

    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat) throws UnsupportedAudioFormatException {
        boolean rawPcm = inputAudioFormat.encoding == C.ENCODING_PCM_16BIT
            || inputAudioFormat.encoding == C.ENCODING_PCM_FLOAT
            || inputAudioFormat.encoding == C.ENCODING_PCM_24BIT
            || inputAudioFormat.encoding == C.ENCODING_PCM_32BIT
            || inputAudioFormat.encoding == C.ENCODING_PCM_24BIT_BIG_ENDIAN
            || inputAudioFormat.encoding == C.ENCODING_PCM_32BIT_BIG_ENDIAN;
        // At most 32 channels are accepted, matching the per-channel state arrays of 32 * 10 in
        // BiquadCascade.
        if (!rawPcm || inputAudioFormat.channelCount < 1 || inputAudioFormat.channelCount > 32
                || inputAudioFormat.sampleRate < 1) {
            throw new UnsupportedAudioFormatException("Parametric EQ requires interleaved PCM", inputAudioFormat);
        }

        inputFormat = inputAudioFormat;
        outputChannelCount = inputAudioFormat.channelCount;
        encoding = inputAudioFormat.encoding;
        sampleRate = inputAudioFormat.sampleRate;
        // The fade length is 20 ms of frames, with a minimum of one: 48000 Hz gives 960 frames.
        fadeSamples = Math.max(1, (int) (sampleRate * 0.02));
        fadeRemaining = 0;
        activeBank = 0;
        hasApplied = false;
        lastRevision = -1;
        appliedRevision = 0;
        errorStatus = ErrorStatus.DEFAULT;
        for (BiquadCascade bank : filterBanks) {
            Arrays.fill(bank.state1, 0.0);
            Arrays.fill(bank.state2, 0.0);
        }
        // The format is returned unchanged, because filtering changes neither encoding, rate nor
        // channel count.
        return inputAudioFormat;
    }

    @Override
    public boolean isActive() {
        // Active whenever a format is configured, even when the EQ is disabled; the disabled case
        // is handled inside queueInput.
        return inputFormat != AudioFormat.NOT_SET;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        if (!inputBuffer.hasRemaining()) return;
        // getAndSet clears the flag, so the state is wiped only once per flush.
        if (needsReset.getAndSet(false)) {
            for (BiquadCascade bank : filterBanks) {
                Arrays.fill(bank.state1, 0.0); Arrays.fill(bank.state2, 0.0);
            }
        }

        EqualizerState config = pendingConfig.get();
        int size = inputBuffer.remaining();
        // Input must fit the output buffer and hold whole frames. A band error already recorded
        // (positive band) is kept. queueSilence fails the same check, so this input is consumed
        // with no output.
        if (size > outputBuffer.capacity() || size % inputFormat.bytesPerFrame != 0) {
            if (errorStatus.band <= 0) errorStatus = new ErrorStatus(-2, config.revision);
            queueSilence(inputBuffer);
            return;
        }
        // A size error applies only to the buffer that caused it.
        if (errorStatus.band < 0) errorStatus = ErrorStatus.DEFAULT;
        // A disabled configuration that is already applied passes audio through untouched.
        if (!config.enabled && hasApplied && config.revision == lastRevision
                && fadeRemaining == 0 && errorStatus.band == 0) {
            int remaining = inputBuffer.remaining();
            if (remaining > outputBuffer.capacity()) { errorStatus = new ErrorStatus(-2, config.revision); queueSilence(inputBuffer); return; }
            // Passthrough copies the bytes unchanged into the output buffer.
            outputBuffer.clear(); outputBuffer.limit(remaining);
            outputBuffer.put(inputBuffer); outputBuffer.flip();
            pendingOutput = outputBuffer; return;
        }
        // The label lets a band error leave the coefficient build early.
        coefficients:
        if (fadeRemaining == 0 && config.revision != lastRevision && inputFormat != AudioFormat.NOT_SET) {
            // Complete coefficient calculation before exposing a bank to audio;
            // an out-of-Nyquist band state is never partially exposed either.
            int pendingBank = 1 - activeBank;
            BiquadCascade pending = filterBanks[pendingBank];
            // The pending bank starts from cleared state so old history does not leak into the new
            // filters.
            Arrays.fill(pending.state1, 0.0); Arrays.fill(pending.state2, 0.0);
            pending.sections = 0;
            // The preamp is converted from dB to linear gain: -6 dB gives about 0.501. A disabled
            // config gets unity gain and no sections, so fading to it yields the plain signal.
            pending.gain = config.enabled ? Math.pow(10.0, config.preampDb / 20.0) : 1.0;
            if (config.enabled) for (int i = 0; i < config.bandCount; i++) {
                if (!config.bandEnabled[i]) continue;
                double f = config.bandFrequencies[i];
                // A band at or above Nyquist is an error; at 22050 Hz, a 12000 Hz band exceeds
                // 11025. The band number is the 1-based index among all bands, disabled ones
                // included. Recording lastRevision stops the same revision from being retried on
                // every buffer, and the banks stay as they were.
                if (f >= sampleRate / 2.0) { errorStatus = new ErrorStatus(i + 1, config.revision);
                    lastRevision = config.revision; break coefficients; }
                double db = config.bandGains[i];
                // A zero-gain band would be flat, so it takes no section.
                if (db == 0.0) continue;
                // For a peaking section, A = 10^(dB/40): +6 dB gives about 1.995. For 1 kHz at 48
                // kHz, w0 is about 0.1309. Every coefficient is divided by 1 + alpha / A, so the
                // leading feedback term is 1.
                int s = pending.sections++; double q = config.bandQs[i], A = Math.pow(10.0, db / 40.0);
                double w0 = 2.0 * Math.PI * f / sampleRate, alpha = Math.sin(w0) / (2.0 * q);
                pending.b0[s] = (1.0 + alpha * A) / (1.0 + alpha / A); pending.b1[s] = -2.0 * Math.cos(w0) / (1.0 + alpha / A);
                pending.b2[s] = (1.0 - alpha * A) / (1.0 + alpha / A); pending.a1[s] = -2.0 * Math.cos(w0) / (1.0 + alpha / A);
                pending.a2[s] = (1.0 - alpha / A) / (1.0 + alpha / A);
            }
            // A complete build clears any earlier error.
            lastRevision = config.revision; errorStatus = ErrorStatus.DEFAULT;
            // The first build after configure or flush is switched in at once, because nothing is
            // playing yet. Later builds start a fade, and appliedRevision changes only when that
            // fade ends.
            if (!hasApplied) { activeBank = pendingBank; hasApplied = true; appliedRevision = config.revision; }
            else { pendingRevision = config.revision; fadeRemaining = fadeSamples; }
        }
        // Silence is produced while a band error stands or before any bank has been applied.
        if (errorStatus.band != 0 || !hasApplied) { queueSilence(inputBuffer); return; }

        // Reads are little-endian from here on; the big-endian encodings reverse or assemble their
        // bytes by hand.
        inputBuffer.order(ByteOrder.LITTLE_ENDIAN);
        outputBuffer.clear();
        outputBuffer.limit(size);
        int frames = size / inputFormat.bytesPerFrame;
        for (int frame = 0; frame < frames; frame++) {
            // The mix rises from 0 toward 1 as the fade runs: with 960 fade frames, 480 remaining
            // gives 0.5. It is computed once per frame, so all channels share it.
            double mix = fadeRemaining > 0 ? 1.0 - (double) fadeRemaining / fadeSamples : 0.0;
            for (int channel = 0; channel < outputChannelCount; channel++) {
                double sample;
                // Integer samples are scaled to about [-1, 1): 16-bit -32768 becomes -1.0. For
                // 24-bit, the top byte is not masked, so its sign extends: bytes 00 00 80 give
                // -8388608, which is -1.0.
                if (encoding == C.ENCODING_PCM_FLOAT) sample = inputBuffer.getFloat();
                else if (encoding == C.ENCODING_PCM_32BIT) sample = inputBuffer.getInt() / 2147483648.0;
                else if (encoding == C.ENCODING_PCM_32BIT_BIG_ENDIAN) sample = Integer.reverseBytes(inputBuffer.getInt()) / 2147483648.0;
                else if (encoding == C.ENCODING_PCM_24BIT) { int v = inputBuffer.get() & 0xFF | ((inputBuffer.get() & 0xFF) << 8) | (inputBuffer.get() << 16); sample = v / 8388608.0; }
                else if (encoding == C.ENCODING_PCM_24BIT_BIG_ENDIAN) { int v = (inputBuffer.get() << 16) | ((inputBuffer.get() & 0xFF) << 8) | (inputBuffer.get() & 0xFF); sample = v / 8388608.0; }
                else sample = inputBuffer.getShort() / 32768.0;
                // During a fade both banks process every sample, so the incoming bank's state is
                // already running when it takes over.
                double processed = filterBanks[activeBank].process(channel, sample);
                // The output is mix times the new bank plus (1 - mix) times the old.
                if (fadeRemaining > 0) processed = filterBanks[1 - activeBank].process(channel, sample) * mix
                    + (1.0 - mix) * processed;
                // Integer outputs are rounded and clamped, so 1.0 in 16-bit becomes 32768 and is
                // clamped to 32767. Float output is not clamped.
                if (encoding == C.ENCODING_PCM_FLOAT) outputBuffer.putFloat((float) processed);
                else if (encoding == C.ENCODING_PCM_32BIT) outputBuffer.putInt((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(processed * 2147483648.0))));
                else if (encoding == C.ENCODING_PCM_32BIT_BIG_ENDIAN) outputBuffer.putInt(Integer.reverseBytes((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(processed * 2147483648.0)))));
                else if (encoding == C.ENCODING_PCM_24BIT) { int v = (int) Math.max(-8388608, Math.min(8388607, Math.round(processed * 8388608.0))); outputBuffer.put((byte) (v & 0xff)); outputBuffer.put((byte) ((v >> 8) & 0xff)); outputBuffer.put((byte) ((v >> 16) & 0xff)); }
                else if (encoding == C.ENCODING_PCM_24BIT_BIG_ENDIAN) { int v = (int) Math.max(-8388608, Math.min(8388607, Math.round(processed * 8388608.0))); outputBuffer.put((byte) ((v >> 16) & 0xff)); outputBuffer.put((byte) ((v >> 8) & 0xff)); outputBuffer.put((byte) (v & 0xff)); }
                else outputBuffer.putShort((short) Math.max(-32768, Math.min(32767, Math.round(processed * 32768.0))));
            }
            // When the fade ends, the banks swap roles and the new revision is reported as
            // applied; the old bank becomes the target of the next build.
            if (fadeRemaining > 0 && --fadeRemaining == 0) { activeBank = 1 - activeBank; appliedRevision = pendingRevision; }
        }
        outputBuffer.flip();
        pendingOutput = outputBuffer;
        // The whole input is marked as consumed.
        inputBuffer.position(inputBuffer.limit());
    }

    /**
     * Replaces the input with the same number of zero bytes, so timing is kept. Input that is too
     * large or not whole frames yields no output at all. The input is consumed in both cases.
     */
    public void queueSilence(ByteBuffer inputBuffer) {
        int remaining = inputBuffer.remaining();
        inputBuffer.position(inputBuffer.limit());
        if (remaining > outputBuffer.capacity() || remaining % inputFormat.bytesPerFrame != 0) {
            pendingOutput = EMPTY_BUFFER; return;
        }
        outputBuffer.clear(); outputBuffer.limit(remaining);
        // Zeroes are written eight bytes at a time, then byte by byte for the tail.
        while (outputBuffer.remaining() >= Long.BYTES) {
            outputBuffer.putLong(0L);
        }
        while (outputBuffer.hasRemaining()) {
            outputBuffer.put((byte) 0);
        }
        outputBuffer.flip(); pendingOutput = outputBuffer;
    }

    @Override
    public void queueEndOfStream() { inputEnded = true; }

    @Override
    public ByteBuffer getOutput() {
        // Each output is handed out once; afterwards EMPTY_BUFFER is returned, which isEnded
        // relies on.
        ByteBuffer output = pendingOutput;
        pendingOutput = EMPTY_BUFFER;
        return output;
    }

    @Override
    public boolean isEnded() { return inputEnded && pendingOutput == EMPTY_BUFFER; }

    @Override
    public void flush() {
        // The format and coefficients are kept, but hasApplied and lastRevision force the next
        // buffer to rebuild and apply at once. The filter state is cleared later, through
        // needsReset.
        pendingOutput = EMPTY_BUFFER; inputEnded = false; fadeRemaining = 0; hasApplied = false;
        lastRevision = -1; appliedRevision = 0; errorStatus = ErrorStatus.DEFAULT; needsReset.set(true);
    }

    @Override
    public void reset() {
        // Clearing the format also makes isActive return false.
        flush(); inputFormat = AudioFormat.NOT_SET;
        outputChannelCount = 0; encoding = 0; sampleRate = 0;
    }

    @SuppressWarnings("unchecked")
    public void setParameters(Map<String, Object> parameters) {
        Object enabledValue = parameters.get("enabled");
        Object preampValue = parameters.get("preampDB");
        Object bandsValue = parameters.get("bands");
        Object revisionValue = parameters.get("revision");
        if (!(enabledValue instanceof Boolean) || !(preampValue instanceof Number)
                || !(bandsValue instanceof List) || !(revisionValue instanceof Number)) {
            throw new IllegalArgumentException("Invalid parametric EQ configuration fields");
        }
        boolean enabled = (Boolean) enabledValue; double preamp = ((Number) preampValue).doubleValue();
        List rawBands = (List) bandsValue; long revision = ((Number) revisionValue).longValue();
        // Up to ten bands are allowed, matching the cascade size. Preamp may only cut, from -24 to
        // 0 dB.
        if (rawBands.size() > 10 || !Double.isFinite(preamp) || preamp < -24 || preamp > 0
                || revision < 1) throw new IllegalArgumentException("Parametric EQ configuration is out of range");
        for (Object bandValue : rawBands) {
            if (!(bandValue instanceof Map)) {
                throw new IllegalArgumentException("Invalid parametric EQ band");
            }
            Map rawBand = (Map) bandValue;
            Object type = rawBand.get("type"), bandEnabledValue = rawBand.get("enabled");
            Object frequencyValue = rawBand.get("frequencyHz"), dbValue = rawBand.get("gainDB");
            Object qValue = rawBand.get("q");
            // Comparing from the literal handles a missing type.
            if (!"peaking".equals(type)
                    || !(bandEnabledValue instanceof Boolean)
                    || !(frequencyValue instanceof Number)
                    || !(dbValue instanceof Number)
                    || !(qValue instanceof Number)) {
                throw new IllegalArgumentException("Invalid parametric EQ band fields");
            }
            double frequency = ((Number) frequencyValue).doubleValue();
            double db = ((Number) dbValue).doubleValue();
            double q = ((Number) qValue).doubleValue();
            // The isFinite checks reject NaN and infinities, which the range comparisons alone
            // would let through.
            if (!Double.isFinite(frequency) || frequency < 20 || frequency > 20000
                    || !Double.isFinite(db) || db < -24 || db > 24
                    || !Double.isFinite(q) || q < .1 || q > 20) {
                throw new IllegalArgumentException("Parametric EQ band is out of range");
            }
        }
        pendingConfig.set(new EqualizerState(enabled, preamp, rawBands, revision));
    }

    public HashMap<String, Object> getStatus() {
        HashMap<String, Object> status = new HashMap<>(); status.put("sampleRate", sampleRate);
        status.put("appliedRevision", appliedRevision);
        // errorStatus is read once, so band and revision come from the same object.
        ErrorStatus error = errorStatus;
        status.put("errorBand", error.band);
        status.put("errorRevision", error.revision); return status;
    }
}
