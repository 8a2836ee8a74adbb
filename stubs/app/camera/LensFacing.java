// Stands in for CameraX's lens-facing camera filter (called members only).
package app.camera;

public final class LensFacing {
  public final int lensFacing;

  public LensFacing(int lensFacing) {
    this.lensFacing = lensFacing;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof LensFacing && ((LensFacing) other).lensFacing == lensFacing;
  }

  @Override
  public int hashCode() {
    return lensFacing;
  }
}
