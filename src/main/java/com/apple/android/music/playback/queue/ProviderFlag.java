/*
 * QueueFlag whose state is a public mutable field, false by default, read through isEnabled.
 */
package com.apple.android.music.playback.queue;

public final class ProviderFlag implements QueueFlag {

  public boolean enabled = false;

  public final boolean isEnabled() {
    return this.enabled;
  }

  public ProviderFlag() {
  }
}
