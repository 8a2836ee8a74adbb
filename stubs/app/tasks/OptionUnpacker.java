// Stand-in for CameraX's CaptureConfig.OptionUnpacker.
package app.tasks;

public interface OptionUnpacker {
  void unpack(pipeline.CaptureConfig config, pipeline.CaptureConfigBuilder builder);
}
