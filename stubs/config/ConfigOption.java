// Stand-in for CameraX's Config.Option.
package config;

public class ConfigOption {
}
