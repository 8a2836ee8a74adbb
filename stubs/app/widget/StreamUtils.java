// Stand-in for kotlin.io.ByteStreamsKt.readBytes under a made-up name; hands on to kotlin-stdlib.
package app.widget;

import java.io.InputStream;

import kotlin.io.ByteStreamsKt;

public final class StreamUtils {
    private StreamUtils() {}

    public static byte[] readBytes(InputStream stream) { return ByteStreamsKt.readBytes(stream); }
}
