// Stand-in for CameraX's CameraCaptureCallback.
package pipeline;

public interface CameraCaptureCallback {
}
