// Stands in for CameraX's device quirk registry; this stand-in reports no quirks.
package app.quirk;

import app.camera.QuirkLookup;

public final class QuirkRegistry {
  private QuirkRegistry() {}

  public static final QuirkLookup quirks = new QuirkLookup() {
    @Override
    public <T> T get(Class<T> quirkClass) {
      return null;
    }
  };
}
