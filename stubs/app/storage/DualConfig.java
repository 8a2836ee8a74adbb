// Stand-in for CameraX's DualSurfaceProcessor configuration.
package app.storage;

public class DualConfig {
}
