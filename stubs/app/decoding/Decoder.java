// Stands in for a CameraX decoder helper (called members only).
package app.decoding;

public final class Decoder {
  public final int kind;

  public Decoder(int kind) {
    this.kind = kind;
  }
}
