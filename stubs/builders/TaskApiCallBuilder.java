// Stand-in for the Play services task API call builder (features, auto-resolve, method key, work).
package builders;

import availability.Feature;
import modelclient.ModelDownloadCallable;

public final class TaskApiCallBuilder {
    public Feature[] features;
    public boolean automatic;
    public int requestCode;
    public ModelDownloadCallable callable;

    public TaskApiCall build() {
        if (callable == null) {
            throw new IllegalArgumentException("execute parameter required");
        }
        return new TaskApiCall(features, automatic, requestCode, callable);
    }

    public static final class TaskApiCall {
        public final Feature[] features;
        public final boolean automatic;
        public final int requestCode;
        public final ModelDownloadCallable callable;

        TaskApiCall(Feature[] features, boolean automatic, int requestCode, ModelDownloadCallable callable) {
            this.features = features;
            this.automatic = automatic;
            this.requestCode = requestCode;
            this.callable = callable;
        }
    }
}
