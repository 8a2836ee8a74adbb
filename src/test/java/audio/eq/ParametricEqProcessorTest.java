/*
 * Unit tests for ParametricEqProcessor on 16 kHz mono 16-bit PCM. Helpers build the parameter maps
 * passed to setParameters, synthesise a 1 kHz sine, push it through queueInput and getOutput, and
 * measure the peak. The tests cover range checks, a band at Nyquist, a buffer of partial frames,
 * bypass, and the crossfade that must pass before a new revision counts as applied. Status is read
 * through getStatus keys such as appliedRevision, errorBand and errorRevision.
 */
package audio.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParametricEqProcessorTest {
    /**
     * At 16 kHz a 1 kHz tone has 16 samples per cycle, and Nyquist is 8000 Hz.
     */
    private static final int RATE = 16000;

    private static Map<String, Object> band(double frequency, double gain, double q) {
        Map<String, Object> band = new HashMap<>();
        band.put("type", "peaking");
        band.put("enabled", true);
        band.put("frequencyHz", frequency);
        band.put("gainDB", gain);
        band.put("q", q);
        return band;
    }

    private static Map<String, Object> config(boolean enabled, double preamp, long revision, List<?> bands) {
        Map<String, Object> config = new HashMap<>();
        config.put("enabled", enabled);
        config.put("preampDB", preamp);
        config.put("revision", revision);
        config.put("bands", bands);
        return config;
    }

    private static ParametricEqProcessor processor() throws Exception {
        ParametricEqProcessor processor = new ParametricEqProcessor();
        // Must be configured before parameters or input; one channel of 16-bit PCM makes a frame 2
        // bytes.
        processor.configure(new AudioFormat(RATE, 1, C.ENCODING_PCM_16BIT));
        return processor;
    }

    /** frames of a 1 kHz sine of the amplitude as 16-bit mono PCM, starting at frame from. */
    private static ByteBuffer tone(int from, int frames, double amplitude) {
        ByteBuffer pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The sine uses the absolute frame index i, so a buffer starting at from continues the
        // phase of the previous one; amplitude 0.5 peaks near 16384.
        for (int i = from; i < from + frames; i++) pcm.putShort((short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * 1000 * i / RATE)));
        pcm.flip();
        return pcm;
    }

    /**
     * Expects getOutput to hold the processed input right after queueInput; two bytes per mono
     * frame give one short each.
     */
    private static short[] run(ParametricEqProcessor processor, ByteBuffer input) {
        processor.queueInput(input);
        ByteBuffer out = processor.getOutput().order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[out.remaining() / 2];
        out.asShortBuffer().get(samples);
        return samples;
    }

    /**
     * from skips the first samples, so the filter's settling does not count; 32768 scales a
     * full-scale short to about 1.
     */
    private static double peak(short[] samples, int from) {
        double peak = 0;
        for (int i = from; i < samples.length; i++) peak = Math.max(peak, Math.abs(samples[i] / 32768.0));
        return peak;
    }

    @Test
    public void parametersOutsideTheirRangesAreRefusedAndTheLastGoodOnesStay() throws Exception {
        ParametricEqProcessor processor = processor();
        // Revision 1 is accepted first; each refused map then changes exactly one field from an
        // accepted shape.
        processor.setParameters(config(true, -6, 1, Collections.emptyList()));
        List<Map<String, Object>> refused = new ArrayList<>();
        refused.add(config(true, 0.5, 2, Collections.emptyList()));
        refused.add(config(true, -6, 0, Collections.emptyList()));
        // Eleven bands, a band at 19 Hz, a gain of 24.5 dB, Q 0.05, a lowshelf type and a missing
        // revision each make the whole map refused.
        refused.add(config(true, -6, 2, Collections.nCopies(11, band(1000, 3, 1))));
        refused.add(config(true, -6, 2, Collections.singletonList(band(19, 3, 1))));
        refused.add(config(true, -6, 2, Collections.singletonList(band(1000, 24.5, 1))));
        refused.add(config(true, -6, 2, Collections.singletonList(band(1000, 3, 0.05))));
        Map<String, Object> shelf = band(1000, 3, 1);
        shelf.put("type", "lowshelf");
        refused.add(config(true, -6, 2, Collections.singletonList(shelf)));
        Map<String, Object> noRevision = config(true, -6, 2, Collections.emptyList());
        noRevision.remove("revision");
        refused.add(noRevision);
        for (Map<String, Object> parameters : refused) {
            try {
                processor.setParameters(parameters);
                fail("accepted " + parameters);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Revision 1 (preamp -6 dB, no bands) is what applies: a linear gain of about 0.501.
        short[] out = run(processor, tone(0, 400, 0.5));
        // -6 dB is a factor of 10^(-6/20) ≈ 0.501, so the 0.5 tone peaks near 0.251.
        assertEquals(0.5 * Math.pow(10, -6 / 20.0), peak(out, 0), 0.002);
        assertEquals(1L, processor.getStatus().get("appliedRevision"));
    }

    @Test
    public void aBandAtOrAboveNyquistSilencesAndIsReportedUntilTheNextRevision() throws Exception {
        ParametricEqProcessor processor = processor();
        // The second band sits exactly at Nyquist (8000 Hz), which makes the whole output silent.
        processor.setParameters(config(true, 0, 1, Arrays.asList(band(1000, 6, 1), band(RATE / 2.0, 6, 1))));
        assertEquals(0.0, peak(run(processor, tone(0, 320, 0.5)), 0), 0);
        assertEquals(0.0, peak(run(processor, tone(320, 320, 0.5)), 0), 0);
        Map<String, Object> status = processor.getStatus();
        // errorBand counts bands from 1: the band at list index 1 is reported as 2.
        assertEquals(2, status.get("errorBand"));
        assertEquals(1L, status.get("errorRevision"));
        assertEquals(RATE, status.get("sampleRate"));

        processor.setParameters(config(true, 0, 2, Collections.singletonList(band(1000, 12, 1))));
        // Starting at frame 640 keeps the sine's phase after the two earlier 320-frame buffers.
        short[] out = run(processor, tone(640, 1600, 0.1));
        assertEquals(0, processor.getStatus().get("errorBand"));
        // +12 dB at the tone's own frequency: about 3.98 times the amplitude once the filter settled.
        assertEquals(0.1 * Math.pow(10, 12 / 20.0), peak(out, 800), 0.01);
    }

    @Test
    public void aBufferThatIsNotWholeFramesGivesNoOutputAndErrorMinusTwoForThatBufferOnly() throws Exception {
        ParametricEqProcessor processor = processor();
        processor.setParameters(config(true, 0, 1, Collections.emptyList()));
        run(processor, tone(0, 100, 0.5));
        // Seven bytes are three frames and a half, so the buffer is not whole frames.
        ByteBuffer odd = ByteBuffer.allocate(7);
        processor.queueInput(odd);
        assertEquals(0, processor.getOutput().remaining());
        // The bad buffer is still consumed, so the caller does not offer it again.
        assertEquals(0, odd.remaining());
        assertEquals(-2, processor.getStatus().get("errorBand"));
        // The next buffer of whole frames is processed again.
        assertEquals(0.5, peak(run(processor, tone(100, 400, 0.5)), 0), 0.002);
        assertEquals(0, processor.getStatus().get("errorBand"));
    }

    @Test
    public void aLaterRevisionCrossfadesAndIsReportedOnlyAfterTheFade() throws Exception {
        ParametricEqProcessor processor = processor();
        processor.setParameters(config(false, 0, 1, Collections.emptyList()));
        run(processor, tone(0, 10, 0.3));
        ByteBuffer input = tone(0, 100, 0.3);
        // duplicate leaves the original buffer's position untouched, so the same samples can be
        // read afterwards as the expected values.
        short[] passed = run(processor, input.duplicate());
        short[] expected = new short[100];
        input.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(expected);
        assertTrue("disabled passes the samples unchanged", Arrays.equals(expected, passed));

        processor.setParameters(config(true, -12, 2, Collections.emptyList()));
        // The fade lasts 20 ms: 320 frames at 16 kHz.
        run(processor, tone(100, 319, 0.3));
        assertEquals(1L, processor.getStatus().get("appliedRevision"));
        run(processor, tone(419, 1, 0.3));
        assertEquals(2L, processor.getStatus().get("appliedRevision"));
        // After the fade, -12 dB scales 0.3 by about 0.251, to roughly 0.075.
        assertEquals(0.3 * Math.pow(10, -12 / 20.0), peak(run(processor, tone(420, 400, 0.3)), 0), 0.002);
    }
}
