// Stand-in for an android.media.ImageReader handle as CameraX wraps it.
package encoding;

public class ReaderHandle {
}
