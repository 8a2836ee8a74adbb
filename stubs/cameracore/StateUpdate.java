// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX state update (kind 3).
package cameracore;

public class StateUpdate {
}
