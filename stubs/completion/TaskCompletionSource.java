// Stand-in for the Play services task and its completion source (one object: set once, awaited by TaskAwaiter).
package completion;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class TaskCompletionSource {
    private final CountDownLatch done = new CountDownLatch(1);
    private Object result;
    private Exception exception;

    public synchronized void setResult(Object value) {
        if (done.getCount() == 0) {
            throw new IllegalStateException("Task is already complete");
        }
        result = value;
        done.countDown();
    }

    public synchronized void setException(Exception failure) {
        if (done.getCount() == 0) {
            throw new IllegalStateException("Task is already complete");
        }
        exception = failure;
        done.countDown();
    }

    /** Blocks until the task completes; a failed task throws ExecutionException with the failure as cause. */
    public Object get() throws ExecutionException, InterruptedException {
        done.await();
        synchronized (this) {
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            return result;
        }
    }
}
