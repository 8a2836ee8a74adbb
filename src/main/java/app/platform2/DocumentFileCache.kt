/*
 * Copies a content URI into a temporary file so that metadata can be read from a plain path.
 * stageMetadata creates the file and SOffsetBudget.copyTo streams the bytes while honouring the
 * cancellation signal. cleanup later clears the directory through CacheCleaner.
 */
package app.platform2

import android.content.ContentResolver
import android.net.Uri
import android.os.CancellationSignal
import android.util.Log
import cache.CacheCleaner
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Stages a device audio item for metadata reading: the item is copied into the cache directory
 * and its absolute path is the reply. Each copy carries this process's [MusicMetadataPlugin.idPrefix];
 * after a reply, [cleanup] removes the copies that earlier processes left.
 */
internal object DocumentFileCache {
    /**
     * Cancellable reader of one content URI. [offset] counts the bytes copied so far; [name]
     * labels the source in error messages.
     */
    class SOffsetBudget(
        private val resolver: ContentResolver,
        private val uri: Uri,
        private val name: String,
        private val signal: CancellationSignal,
    ) {
        /**
         * Only copyTo advances it, by the size of each write.
         */
        var offset: Long = 0L
            private set

        /** Copies the whole item in 64 KiB reads, checking for cancellation around each read. */
        fun copyTo(output: OutputStream) {
            val input = resolver.openInputStream(uri)
                ?: throw IOException("Device music provider returned no stream ($name)")
            // use closes the input stream on every exit, including a cancellation thrown in the
            // middle of the copy.
            input.use { stream ->
                val buffer = ByteArray(65536)
                while (true) {
                    // The signal is checked before the blocking read and again after it, so a
                    // cancellation during a read stops the copy before that chunk is written.
                    signal.throwIfCanceled()
                    val read = stream.read(buffer)
                    signal.throwIfCanceled()
                    // A negative count marks the end of the stream.
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    offset += read
                }
            }
        }
    }

    /**
     * Copies the item into [cacheDir] and returns the copy's absolute path. A partial copy is
     * removed when the copy fails or is cancelled.
     */
    fun stageMetadata(
        cacheDir: File,
        resolver: ContentResolver,
        uri: Uri,
        signal: CancellationSignal,
        source: SOffsetBudget,
    ): String {
        // A call cancelled before it starts fails here without creating a file.
        signal.throwIfCanceled()
        // createTempFile picks a unique name with the prefix and the .audio suffix, so concurrent
        // stagings never share a file.
        val file = File.createTempFile(MusicMetadataPlugin.idPrefix, ".audio", cacheDir)
        try {
            FileOutputStream(file).use { source.copyTo(it) }
        } catch (failure: Throwable) {
            // The original failure, cancellation included, is rethrown after the cleanup attempt;
            // a failed delete is only logged.
            if (!file.delete()) {
                Log.e("MusicLibrary", "Unable to remove incomplete metadata file: ${file.absolutePath}")
            }
            throw failure
        }
        return file.absolutePath
    }

    /** Removes the staged copies that earlier processes left in the directory of [metadata]. */
    fun cleanup(metadata: String) {
        // Only an IOException from cleaning is caught and logged; any other failure reaches the
        // caller.
        try {
            CacheCleaner.clean(File(metadata).parentFile)
        } catch (failure: IOException) {
            Log.e("MusicLibrary", failure.message, failure)
        }
    }
}
