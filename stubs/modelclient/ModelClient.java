// Stand-in for the Play services module install client; the subject model counts as installed once a download request has run in this process.
package modelclient;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import builders.TaskApiCallBuilder;
import completion.TaskCompletionSource;
import messages.ApiMessages;
import messages.ExecutorProvider;
import modelstate.ModelAvailability;
import segmenter.SegmenterWrapper;

public final class ModelClient {
    public static final String configOptions = "ModuleInstall.API";

    static final Set<Object> installed = Collections.synchronizedSet(new HashSet<>());

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "module-install");
        thread.setDaemon(true);
        return thread;
    });

    public final Context context;

    /**
     * Ignores the api name, options and settings; only the context is kept.
     */
    public ModelClient(Context context, String api, ApiMessages options, ExecutorProvider settings) {
        this.context = context;
    }

    /** The module of a segmenter client is the segmenter class. */
    static Object moduleOf(Object api) {
        return api instanceof SegmenterWrapper ? SegmenterWrapper.class : api.getClass();
    }

    public TaskCompletionSource checkAvailability(Object... apis) {
        boolean available = true;
        for (Object api : apis) {
            available &= installed.contains(moduleOf(api));
        }
        // Already complete when returned; passing no apis answers available.
        TaskCompletionSource task = new TaskCompletionSource();
        task.setResult(new ModelAvailability(available));
        return task;
    }

    /** Runs the call's work on the client's background thread. */
    public TaskCompletionSource enqueue(int method, TaskApiCallBuilder.TaskApiCall call) {
        // method is ignored; calls run in order on one shared daemon thread.
        TaskCompletionSource task = new TaskCompletionSource();
        EXECUTOR.execute(() -> {
            try {
                task.setResult(call.callable.call());
            } catch (Exception exception) {
                task.setException(exception);
            }
        });
        return task;
    }
}
