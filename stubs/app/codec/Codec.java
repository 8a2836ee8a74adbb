// Stands in for a CameraX codec helper (called members only).
package app.codec;

public final class Codec {
  public final int kind;

  public Codec(int kind) {
    this.kind = kind;
  }
}
