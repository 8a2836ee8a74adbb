/*
 * Reads a download's response body one chunk per invoke call, checking the cancelled flag around
 * each blocking read and rethrowing I/O failures through a supplier that declares no checked
 * exceptions.
 */
package app.reading;

import app.platform2.DownloadRequest;
import app.platform2.WifiDownloadClosedException;
import app.suppliers.ThrowingSupplier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The "read" step of a Wi-Fi download request: the next chunk of the response body, at most
 * {@link #CHUNK} bytes, or null once the body has ended. Kind 4 is the only kind.
 */
public final class ReadRunnable implements ThrowingSupplier {
    public static final int CHUNK = 64 * 1024;

    public final DownloadRequest request;
    public final int kind;

    public ReadRunnable(DownloadRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        try {
            return read();
        } catch (IOException error) {
            // The IOException leaves unwrapped, so callers still see the original checked type.
            throw sneakyThrow(error);
        }
    }

    private byte[] read() throws IOException {
        if (request.cancelled) {
            throw new WifiDownloadClosedException();
        }
        InputStream input = request.inputStream;
        if (input == null) {
            throw new IOException("WiFi download request has no open response");
        }
        byte[] buffer = new byte[CHUNK];
        int count = input.read(buffer);
        // Checked again because the read can block; a cancel arriving meanwhile discards the bytes
        // just read.
        if (request.cancelled) {
            throw new WifiDownloadClosedException();
        }
        if (count < 0) {
            return null;
        }
        // A full read returns the buffer itself; a 1000-byte read becomes a 1000-byte copy, so
        // array length always equals bytes read.
        return count == buffer.length ? buffer : Arrays.copyOf(buffer, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
