// Stand-in for the ML Kit logging record of model type options.
package app.widget;

import lists.ListBuilder;

public final class ModelTypeOptions {
    public final ListBuilder options;

    public ModelTypeOptions(ListBuilder options) {
        this.options = options;
    }
}
