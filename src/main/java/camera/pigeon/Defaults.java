/*
 * Declares the int constant UNSET with the value zero.
 */
package camera.pigeon;

import java.util.HashMap;

public abstract class Defaults {
    public static final int UNSET = 0;

    static {
        new HashMap<>();
    }
}
