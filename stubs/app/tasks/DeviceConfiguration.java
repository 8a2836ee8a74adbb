// Stand-in for a CameraX camera device configuration (the camera's characteristics).
package app.tasks;

import camera.CharacteristicsCompat;

public class DeviceConfiguration {
    public CharacteristicsCompat characteristics;
}
