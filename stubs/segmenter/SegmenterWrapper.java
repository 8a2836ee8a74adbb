// Stand-in for the ML Kit subject segmenter client (segment as a task, close).
package segmenter;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

import completion.TaskCompletionSource;

public final class SegmenterWrapper {
    public final Segmenter segmenter;
    public final Executor executor;
    private volatile boolean closed;

    public SegmenterWrapper(Segmenter segmenter, Executor executor) {
        this.segmenter = segmenter;
        this.executor = executor;
    }

    /** Runs the segmentation on the component's executor; the task ends with the result or the failure. */
    public TaskCompletionSource segment(Bitmap image) {
        TaskCompletionSource task = new TaskCompletionSource();
        // Checked only at submission: work queued before close still runs, and close releases
        // nothing.
        if (closed) {
            task.setException(new IllegalStateException("The segmenter is closed"));
            return task;
        }
        executor.execute(() -> {
            try {
                task.setResult(segmenter.process(image));
            } catch (RuntimeException exception) {
                task.setException(exception);
            }
        });
        return task;
    }

    public void close() {
        closed = true;
    }
}
