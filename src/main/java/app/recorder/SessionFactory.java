/*
 * Implements SessionProvider by building a CodecEncoder from the given encoder configuration and
 * executor together with the stored Context.
 */
package app.recorder;

import android.content.Context;

import encoding.CodecEncoder;
import encoding.EncoderConfig;
import encoding.EncoderCreationException;

import java.util.concurrent.Executor;

/**
 * Creates encoders bound to the stored {@link Context}.
 */
public final class SessionFactory implements SessionProvider {

    public final RecorderConfig config;
    public final Context context;

    public SessionFactory(RecorderConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    /**
     * Each call builds a new encoder, and any EncoderCreationException from its constructor
     * reaches the caller.
     */
    @Override
    public final CodecEncoder createSession(EncoderConfig encoderConfig, Executor executor)
            throws EncoderCreationException {
        return new CodecEncoder(encoderConfig, executor, this.context);
    }
}
