// Stand-in for CameraX's Quirks (h = getAll(Class)) under an obfuscated name; no behaviour.
package D;

import java.util.Collections;
import java.util.List;

public class J0_2 {
    public <T> List<T> h(Class<T> quirkClass) {
        return Collections.emptyList();
    }
}
