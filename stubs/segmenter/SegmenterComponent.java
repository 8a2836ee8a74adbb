// Stand-in for the ML Kit subject segmenter component (its factory and its executor holder).
package segmenter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import segmentation.SegmenterOptions;

public final class SegmenterComponent {
    public final Factory factory = new Factory();
    public final Holder holder = new Holder();

    public static final class Factory {
        public Object create(Object options) {
            return new Segmenter((SegmenterOptions) options);
        }
    }

    public static final class Holder {
        /**
         * One daemon thread shared by all segmenters, so segmentations run one at a time.
         */
        private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "subject-segmenter");
            thread.setDaemon(true);
            return thread;
        });

        public final Supplier<Executor> executorSupplier = () -> EXECUTOR;
    }
}
