// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX capture session controller (kind 5).
package camera;

public interface CaptureSessionController {
    void submit(SessionConfigRequest request);
}
