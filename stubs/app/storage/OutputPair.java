// Stand-in for CameraX's DualOutConfig (primary and secondary OutConfig).
package app.storage;

import android.graphics.Rect;

public class OutputPair {
  public static class Output {
    public Rect cropRect;
    public int rotationDegrees;
    public boolean mirroring;
    public int format;
  }

  public Output primaryOutput = new Output();
  public Output secondaryOutput = new Output();
}
