// Stand-in for CameraX's ImageCaptureException.
package imaging;

public class CaptureException extends Exception {
  public final int errorCode;

  public CaptureException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }
}
