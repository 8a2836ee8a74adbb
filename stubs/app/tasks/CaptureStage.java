// Stand-in for CameraX's CaptureNode internals (the node's readers, input and output).
package app.tasks;

public class CaptureStage {
  public Object request;
  public Object imageSource;
  public Object input;
  public Object primaryReader;
  public Object secondaryReader;
  public Object output;
}
