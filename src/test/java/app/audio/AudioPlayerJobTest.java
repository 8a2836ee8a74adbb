/*
 * Runs a scripted session through the test host, where each JSON line serves files, calls a method
 * channel or starts a service. Every reply and every rendered audio buffer is printed into a byte
 * stream. The test then drops the serving lines and compares the rest with one exact transcript,
 * so any changed reply, order or measured level fails it.
 */
package app.audio;

import static org.junit.Assert.assertEquals;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

/** From the start: the player plugin with its EQ, and audio_service's handler. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobTest {
    private static final String PLAYER = "com.ryanheise.just_audio.methods";
    private static final String HANDLER = "com.example.audio_service.handler.methods";

    @Test
    public void playerEqAndAudioServiceHandlerAnswerThroughTheirChannels() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The serve line maps URL paths to sample WAV files, and ${server} in later URIs stands
        // for that server's address. Channel names ending in .a address the player that init
        // created with id a, while disposePlayer goes back to the base channel.
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(
                "{\"serve\": {\"/tone.wav\": {\"file\": \"examples/audio/tone-1k.wav\"}, \"/float.wav\": {\"file\": \"examples/audio/tone-1k-float.wav\"}}}",
                "{\"call\": \"" + PLAYER + "\", \"method\": \"init\", \"args\": {\"id\": \"a\"}}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"load\", \"args\": {\"audioSource\": {\"type\": \"progressive\", \"uri\": \"${server}/tone.wav\"}}}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"parametricEqSetParameters\", \"args\": {\"enabled\": true, \"preampDB\": 0, \"revision\": 1,"
                        + " \"bands\": [{\"type\": \"peaking\", \"enabled\": true, \"frequencyHz\": 1000, \"gainDB\": 12, \"q\": 1}]}}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"play\"}",
                // The same tone as float PCM goes through the same band to a float track.
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"load\", \"args\": {\"audioSource\": {\"type\": \"progressive\", \"uri\": \"${server}/float.wav\"}}}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"play\"}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"parametricEqSetParameters\", \"args\": {\"enabled\": true, \"preampDB\": 0, \"revision\": 2,"
                        + " \"bands\": [{\"type\": \"peaking\", \"enabled\": true, \"frequencyHz\": 9000, \"gainDB\": 6, \"q\": 1}]}}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"play\"}",
                "{\"call\": \"" + PLAYER + ".a\", \"method\": \"parametricEqGetStatus\"}",
                "{\"call\": \"" + PLAYER + "\", \"method\": \"disposePlayer\", \"args\": {\"id\": \"a\"}}",
                "{\"service\": {\"component\": \"com.ryanheise.audioservice.AudioService\"}}",
                "{\"call\": \"" + HANDLER + "\", \"method\": \"setState\", \"args\": {\"state\": {\"processingState\": 3, \"playing\": true,"
                        + " \"controls\": [], \"systemActions\": [], \"updatePosition\": 0, \"bufferedPosition\": 0, \"speed\": 1.0,"
                        + " \"repeatMode\": 0, \"shuffleMode\": 0, \"captioningEnabled\": false}}}",
                "{\"call\": \"" + HANDLER + "\", \"method\": \"stopService\"}",
                // The stopped service is destroyed: there is none left to prepare.
                "{\"call\": \"" + HANDLER + "\", \"method\": \"prepareForPlayback\"}"));
        // Lines that start with serving are filtered out, so only the route, reply and audio lines
        // are compared, joined back with newlines.
        String out = Arrays.stream(bytes.toString("UTF-8").split("\n")).filter(line -> !line.startsWith("serving"))
                .collect(Collectors.joining("\n"));
        // Each audio line gives rate, channels, AudioFormat encoding (2 is 16-bit PCM, 4 is
        // float), frame count and levels. 4000 frames at 16000 Hz last 0.25 s, matching the loaded
        // duration of 250000 microseconds. rms/peak = 0.281/0.398 ≈ 0.71, the ratio of a sine. The
        // 16-bit and float loads measure the same through the 1000 Hz band. After revision 2 moves
        // the band to 9000 Hz, above half the 16000 Hz rate, the output is silent and the status
        // reports errorRevision 2 with appliedRevision 0.
        assertEquals(String.join("\n",
                "route null",
                "reply " + PLAYER + " init success null",
                "reply " + PLAYER + ".a load success {\"duration\":250000}",
                "reply " + PLAYER + ".a parametricEqSetParameters success {}",
                "reply " + PLAYER + ".a play success {}",
                "audio 16000Hz 1ch encoding 2: 4000 frames, peak 0.398, rms 0.281",
                "reply " + PLAYER + ".a load success {\"duration\":250000}",
                "reply " + PLAYER + ".a play success {}",
                "audio 16000Hz 1ch encoding 4: 4000 frames, peak 0.398, rms 0.281",
                "reply " + PLAYER + ".a parametricEqSetParameters success {}",
                "reply " + PLAYER + ".a play success {}",
                "audio 16000Hz 1ch encoding 4: 4000 frames, peak 0.000, rms 0.000",
                "reply " + PLAYER + ".a parametricEqGetStatus success {\"errorBand\":1,\"errorRevision\":2,\"appliedRevision\":0,\"sampleRate\":16000}",
                "reply " + PLAYER + " disposePlayer success {}",
                "reply " + HANDLER + " setState success null",
                "reply " + HANDLER + " stopService success null",
                "reply " + HANDLER + " prepareForPlayback error audio_service_unavailable Audio service is not running null"), out.trim());
    }
}
