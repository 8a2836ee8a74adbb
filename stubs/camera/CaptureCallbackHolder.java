// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX capture callback holder (kind 1).
package camera;

public class CaptureCallbackHolder {
    public Object listeners;
}
