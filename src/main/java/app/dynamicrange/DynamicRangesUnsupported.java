/*
 * Holds DEFAULT, one shared PlatformAdapter of kind 0 built with null, in a class that cannot be
 * instantiated.
 */
package app.dynamicrange;

import app.platform.PlatformAdapter;

/** The "dynamic ranges unsupported" instance, which R8 merged into PlatformAdapter. */
public final class DynamicRangesUnsupported {
  private DynamicRangesUnsupported() {}

  public static final PlatformAdapter DEFAULT = new PlatformAdapter(null, 0);
}
