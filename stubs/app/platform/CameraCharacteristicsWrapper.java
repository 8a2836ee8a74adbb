// Stands in for CameraX's CameraCharacteristicsCompat (called members only).
package app.platform;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraCharacteristicsWrapper {
  public final CameraCharacteristics characteristics;

  public CameraCharacteristicsWrapper(CameraCharacteristics characteristics) {
    this.characteristics = characteristics;
  }

  /**
   * Reads characteristics directly; CameraX caches most keys.
   */
  public <T> T get(CameraCharacteristics.Key<T> key) {
    return characteristics.get(key);
  }
}
