// Stand-in for CameraX's bitmap operations (ProcessingNode steps).
package bitmaps;

public class BitmapOperation {
  public final int kind;

  public BitmapOperation(int kind) {
    this.kind = kind;
  }
}
