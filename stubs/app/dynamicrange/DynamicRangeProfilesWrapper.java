// Stands in for CameraX's DynamicRangeProfiles wrapper (API 33; called members only).
package app.dynamicrange;

import android.hardware.camera2.params.DynamicRangeProfiles;

public final class DynamicRangeProfilesWrapper {
  public final DynamicRangeProfiles profiles;

  public DynamicRangeProfilesWrapper(DynamicRangeProfiles profiles) {
    this.profiles = profiles;
  }
}
