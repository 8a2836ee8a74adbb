// Stand-in for the ML Kit logging event builder of a segmenter create event.
package runners;

import config.OptionsBuilder;

public final class ModelRunner {
    public final OptionsBuilder options;
    public final int stage;

    public ModelRunner(OptionsBuilder options, int stage) {
        this.options = options;
        this.stage = stage;
    }
}
