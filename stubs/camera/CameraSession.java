// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX camera implementation (kind 2).
package camera;

public class CameraSession {
    public AttachState attachState;

    public void debugLog(String message, Throwable error) {}

    public void updateSessionConfig() {}

    public static class AttachState {
        public Object attachInfos;
    }
}
