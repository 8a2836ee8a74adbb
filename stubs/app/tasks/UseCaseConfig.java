// Stand-in for CameraX's UseCaseConfig (its stream use case option).
package app.tasks;

import config.ConfigOption;

public class UseCaseConfig {
    public static final ConfigOption OPTION = new ConfigOption();
}
