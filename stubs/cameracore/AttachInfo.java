// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX use-case attach info (kind 2).
package cameracore;

public class AttachInfo {
    public boolean active;
    public boolean attached;
}
