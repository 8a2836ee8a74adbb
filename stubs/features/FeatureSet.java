// Stand-in for the Play services module-install feature constants.
package features;

import availability.Feature;

public final class FeatureSet {
    public static final Feature DOWNLOAD = new Feature("module_install", 1L);

    private FeatureSet() {
    }
}
