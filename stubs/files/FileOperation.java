// Stand-in for CameraX's file-saving operations (ProcessingNode steps).
package files;

public class FileOperation {
  public final int kind;

  public FileOperation(int kind) {
    this.kind = kind;
  }
}
