/*
 * Builds the MediaMuxer for a recording from the file held in the stored output options, and
 * stores that file's Uri on the VideoRecorder passed in through the Ref so the recorder knows
 * where its output was written.
 */
package app.recorder;

import android.media.MediaMuxer;
import android.net.Uri;

import common.Logger;

import support.Ref;

import java.io.File;
import java.io.IOException;

/**
 * A factory which provides {@link MediaMuxer} for {@link VideoRecorder}.
 */
public final class MuxerFactory {

    public final FileOutput outputOptions;

    public MuxerFactory(FileOutput outputOptions) {
        this.outputOptions = outputOptions;
    }

    /**
     * The Ref must already hold a VideoRecorder. Its outputUri is assigned only after the
     * MediaMuxer constructor returns, so an IOException from that constructor leaves outputUri
     * unchanged.
     */
    public final MediaMuxer createMuxer(int format, Ref result) throws IOException {
        Uri emptyUri = Uri.EMPTY;
        
        FileOutput output = this.outputOptions;

        if (!(output instanceof FileOutput)) {
            throw new AssertionError("Invalid output options type: " + output.getClass().getSimpleName());
        }
        File file = output.options.file;
        File parentFile = file.getParentFile();
        
        // A missing parent folder is only reported; the muxer is created regardless.
        if ((parentFile == null) || (parentFile.exists() ? !parentFile.isDirectory() : !parentFile.mkdirs())) {
            Logger.warn("Recorder", "Failed to create folder for " + file.getAbsolutePath());
        }
        MediaMuxer muxer = new MediaMuxer(file.getAbsolutePath(), format);
        Uri fromFile = Uri.fromFile(file);
        VideoRecorder recorder = ((VideoRecorder) result.value);
        recorder.outputUri = fromFile;
        
        return muxer;
    }
}
