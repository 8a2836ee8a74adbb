// Stand-in for CameraX's CamcorderProfileHelper interface under a made-up name; members only.
package camera;

public interface CamcorderProfileProvider {
    android.media.CamcorderProfile getProfile(int cameraId, int quality);

    boolean hasProfile(int cameraId, int quality);
}
