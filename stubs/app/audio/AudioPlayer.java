// Stand-in for just_audio's AudioPlayer with the app's EQ hook (audioProcessor, handler, canUpdate, update): per-player channels and a plain playback engine.
package app.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

import audio.eq.ParametricEqProcessor;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's player keeps an ExoPlayer; this stand-in's engine is plain: load fetches the
 * source (http on the loopback, file or content) and reads it as a WAV file of PCM; play hands
 * the PCM in 20 ms chunks to the audio renderer's sink, which the renderers factory built with
 * this player's audioProcessor (the parametric EQ), and renders every renderer at each chunk's
 * position; playback runs at once to the end. Channels: "com.ryanheise.just_audio.methods.ID"
 * (load, play, pause, seek, and parametricEqSetParameters / parametricEqGetStatus for the EQ; others
 * are not implemented) and the playback events on "com.ryanheise.just_audio.events.ID".
 */
public class AudioPlayer implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public static final int IDLE = 0, LOADING = 1, READY = 3, COMPLETED = 4;

    public final Context context;
    public final String id;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ParametricEqProcessor audioProcessor = new ParametricEqProcessor();
    public final MethodChannel methodChannel;
    public final EventChannel eventChannel;
    public final Renderer[] renderers;
    public final DefaultAudioSink sink;
    private final ExecutorService loader = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "just_audio-load");
        thread.setDaemon(true);
        return thread;
    });
    private EventChannel.EventSink events;
    private byte[] pcm;
    private int bytesPerFrame;
    private int sampleRate;
    public int processingState = IDLE;
    public boolean playing;
    public long positionUs;
    public long durationUs = -1;
    private boolean disposed;

    public AudioPlayer(Context context, BinaryMessenger messenger, String id) {
        this.context = context;
        this.id = id;
        RenderersFactoryWrapper factory = new RenderersFactoryWrapper(this, new PlayerRendererFactory(this, context));
        this.renderers = factory.createRenderers(handler, null, null, null, null);
        DefaultAudioSink audioSink = null;
        for (Renderer renderer : renderers) {
            if (renderer instanceof DefaultRenderersFactory.AudioRenderer) audioSink = ((DefaultRenderersFactory.AudioRenderer) renderer).sink;
        }
        this.sink = audioSink;
        this.methodChannel = new MethodChannel(messenger, "com.ryanheise.just_audio.methods." + id);
        this.methodChannel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(messenger, "com.ryanheise.just_audio.events." + id);
        this.eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<?, ?> request = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : new HashMap<>();
        switch (call.method) {
            case "load":
                load((Map<?, ?>) request.get("audioSource"), result);
                break;
            case "play":
                play();
                result.success(new HashMap<String, Object>());
                break;
            case "pause":
                playing = false;
                sink.pause();
                broadcast();
                result.success(new HashMap<String, Object>());
                break;
            case "seek": {
                Object position = request.get("position");
                // Reads only the position; just_audio's seek also takes an index and moves to that
                // item of the sequence.
                positionUs = position == null ? 0 : ((Number) position).longValue();
                sink.flush();
                if (processingState == COMPLETED) processingState = READY;
                broadcast();
                result.success(new HashMap<String, Object>());
                break;
            }
            case "parametricEqSetParameters":
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> parameters = (Map<String, Object>) request;
                    audioProcessor.setParameters(parameters);
                    result.success(new HashMap<String, Object>());
                } catch (IllegalArgumentException e) {
                    result.error("INVALID_ARGUMENT", e.getMessage(), null);
                }
                break;
            case "parametricEqGetStatus":
                result.success(audioProcessor.getStatus());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void load(Map<?, ?> source, MethodChannel.Result result) {
        // Takes only the uri of the source as one file; just_audio also builds other source types
        // and reads an initial position and index.
        String uri = source == null ? null : (String) source.get("uri");
        if (uri == null) {
            result.error("Source error", "No uri in the audio source", null);
            return;
        }
        processingState = LOADING;
        playing = false;
        broadcast();
        loader.execute(() -> {
            try {
                byte[] bytes = read(uri);
                handler.post(() -> prepared(bytes, result));
            } catch (Exception e) {
                handler.post(() -> failed(e, result));
            }
        });
    }

    private byte[] read(String uri) throws Exception {
        InputStream input;
        if (uri.startsWith("http:") || uri.startsWith("https:")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            if (connection.getResponseCode() / 100 != 2) throw new java.io.IOException("Response code: " + connection.getResponseCode());
            input = connection.getInputStream();
        } else {
            input = context.getContentResolver().openInputStream(Uri.parse(uri));
        }
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Reads the RIFF WAVE header (PCM 16/24/32-bit or float) and configures the sink for it. */
    private void prepared(byte[] file, MethodChannel.Result result) {
        if (disposed) return;
        try {
            ByteBuffer wav = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
            if (file.length < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) throw new java.io.IOException("Not a WAV file");
            int format = 0, channels = 0, rate = 0, bits = 0, dataAt = -1, dataSize = 0;
            for (int at = 12; at + 8 <= file.length; ) {
                int tag = wav.getInt(at), size = wav.getInt(at + 4);
                if (tag == 0x20746d66) {
                    format = wav.getShort(at + 8) & 0xffff;
                    channels = wav.getShort(at + 10);
                    rate = wav.getInt(at + 12);
                    bits = wav.getShort(at + 22);
                } else if (tag == 0x61746164) {
                    dataAt = at + 8;
                    dataSize = Math.min(size, file.length - dataAt);
                    break;
                }
                at += 8 + size + (size & 1);
            }
            int encoding = format == 3 && bits == 32 ? C.ENCODING_PCM_FLOAT
                    : format != 1 ? -1 : bits == 16 ? C.ENCODING_PCM_16BIT : bits == 24 ? C.ENCODING_PCM_24BIT : bits == 32 ? C.ENCODING_PCM_32BIT : -1;
            if (dataAt < 0 || encoding == -1) throw new java.io.IOException("Unsupported WAV data");
            sink.configure(rate, channels, encoding);
            sampleRate = rate;
            bytesPerFrame = channels * bits / 8;
            pcm = java.util.Arrays.copyOfRange(file, dataAt, dataAt + dataSize - dataSize % bytesPerFrame);
            durationUs = (long) (pcm.length / bytesPerFrame) * 1000000L / rate;
            positionUs = 0;
            processingState = READY;
            broadcast();
            Map<String, Object> reply = new HashMap<>();
            reply.put("duration", durationUs);
            result.success(reply);
        } catch (Exception e) {
            failed(e, result);
        }
    }

    private void failed(Exception e, MethodChannel.Result result) {
        if (disposed) return;
        processingState = IDLE;
        broadcast();
        result.error("Source error", e.getMessage(), null);
    }

    /** Plays from the position to the end at once; a completed player starts again from the top. */
    private void play() {
        if (pcm == null || playing) return;
        if (processingState == COMPLETED) {
            positionUs = 0;
            sink.flush();
        }
        playing = true;
        sink.play();
        for (Renderer renderer : renderers) {
            renderer.enable(null, new Format[0], null, false, true, positionUs, 0, null);
            renderer.start();
        }
        int chunk = Math.max(1, sampleRate / 50) * bytesPerFrame;
        int from = (int) (positionUs * sampleRate / 1000000L) * bytesPerFrame;
        for (int at = Math.min(from, pcm.length); at < pcm.length; at += chunk) {
            int length = Math.min(chunk, pcm.length - at);
            sink.handleBuffer(ByteBuffer.wrap(pcm, at, length).slice(), positionUs, 1);
            positionUs = (long) ((at + length) / bytesPerFrame) * 1000000L / sampleRate;
            for (Renderer renderer : renderers) renderer.render(positionUs, SystemClock.elapsedRealtime() * 1000);
        }
        sink.playToEndOfStream();
        for (Renderer renderer : renderers) {
            renderer.stop();
            renderer.disable();
        }
        playing = false;
        processingState = COMPLETED;
        broadcast();
    }

    /** Whether an update from the position observer is still wanted. */
    public boolean canUpdate() {
        return !disposed && playing;
    }

    /** Sends a playback event with the current position. */
    public void update() {
        broadcast();
    }

    private void broadcast() {
        if (events == null) return;
        // Sends fewer fields than just_audio, which also reports updateTime, icyMetadata and the
        // audio session id, and gives the current item's index in place of a fixed 0.
        Map<String, Object> event = new HashMap<>();
        event.put("processingState", processingState);
        event.put("updatePosition", positionUs);
        event.put("bufferedPosition", pcm == null ? 0 : durationUs);
        event.put("duration", durationUs < 0 ? null : durationUs);
        event.put("currentIndex", 0);
        events.success(event);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
    }

    @Override
    public void onCancel(Object arguments) {
        this.events = null;
    }

    public void dispose() {
        disposed = true;
        playing = false;
        methodChannel.setMethodCallHandler(null);
        if (events != null) events.endOfStream();
        events = null;
        eventChannel.setStreamHandler(null);
        sink.reset();
        loader.shutdownNow();
    }
}
