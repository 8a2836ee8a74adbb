// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX camera list error (kind 6).
package camerabase;

public class CameraListError extends Exception {
    public CameraListError(Throwable cause) { super(cause); }
}
