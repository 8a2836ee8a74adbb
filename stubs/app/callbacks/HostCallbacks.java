// Stand-in for the camera plugin's host callbacks (camera_android_camerax CameraXLibrary registrar).
package app.callbacks;

public class HostCallbacks {
}
