/*
 * One process-wide raw HashSet reachable as a static field; the class itself cannot be
 * instantiated.
 */
package widgets;

import java.util.HashSet;

/** Shared widget state; the configure screen reads the registry but keeps nothing in it. */
public final class WidgetDefaults {
    public static final HashSet registry = new HashSet();

    private WidgetDefaults() {
    }
}
