// Stand-in for the Play services blocking task await (Tasks.await).
package app.widget;

import java.util.concurrent.ExecutionException;

import completion.TaskCompletionSource;

public final class TaskAwaiter {
    private TaskAwaiter() {
    }

    public static Object await(TaskCompletionSource task) throws ExecutionException, InterruptedException {
        return task.get();
    }
}
