// Stand-in for the ML Kit logging builder of segmenter options.
package config;

import app.widget.ModelType;
import app.widget.ModelTypeOptions;

public final class OptionsBuilder {
    public final int kind;
    public ModelType modelType;
    public ModelTypeOptions typeOptions;

    public OptionsBuilder(int kind) {
        this.kind = kind;
    }
}
