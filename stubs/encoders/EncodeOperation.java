// Stand-in for CameraX's JPEG encoding operations (ProcessingNode steps).
package encoders;

public class EncodeOperation {
  public final int kind;

  public EncodeOperation(int kind) {
    this.kind = kind;
  }
}
