// Stand-in for CameraX's image conversion operations (ProcessingNode steps).
package conversions;

public class ConversionOperation {
  public final int kind;

  public ConversionOperation(int kind) {
    this.kind = kind;
  }
}
