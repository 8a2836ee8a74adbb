// Stand-in for CameraX's CameraInternal (the camera handle given to output transforms).
package pipeline;

public interface CameraHandle {
}
