// Stands in for CameraX's TorchFlashRequiredFor3aUpdateQuirk (called members only): a is the camera characteristics.
package androidx.camera.camera2.internal.compat.quirk;

public final class TorchFlashRequiredFor3aUpdateQuirk {
  public final Object a;

  public TorchFlashRequiredFor3aUpdateQuirk(Object a) {
    this.a = a;
  }
}
