// Stands in for a CameraX setting holder with a pending value (called members only).
package app.resources;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ConfigHolder {
  public final AtomicReference<Integer> pendingValue = new AtomicReference<>();

  public abstract int currentValue();

  public abstract void refresh();
}
