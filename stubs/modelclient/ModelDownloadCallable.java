// Stand-in for the Play services module install call; nothing is fetched, the requested modules are marked installed.
package modelclient;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import modelstate.ModelDownloadResult;

public final class ModelDownloadCallable implements Callable<Object> {
    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(1);

    public final ModelClient client;
    public final ModelRequestList requests;
    public final int kind;

    public ModelDownloadCallable(ModelClient client, ModelRequestList requests, int kind) {
        this.client = client;
        this.requests = requests;
        this.kind = kind;
    }

    @Override
    public Object call() {
        boolean alreadyInstalled = true;
        for (Object api : requests.models) {
            alreadyInstalled &= !ModelClient.installed.add(ModelClient.moduleOf(api));
        }
        // Ids count from 1; 0 when nothing new was marked, including an empty request.
        return new ModelDownloadResult(alreadyInstalled ? 0 : NEXT_SESSION.getAndIncrement(), alreadyInstalled);
    }
}
