// Stand-in for the ML Kit component registry (MlKitContext.getInstance().get(Class)).
package components;

import java.util.HashMap;
import java.util.Map;

import segmenter.SegmenterComponent;

public final class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    private final Map<Class<?>, Object> components = new HashMap<>();

    private ComponentRegistry() {
        components.put(SegmenterComponent.class, new SegmenterComponent());
    }

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(Class<?> type) {
        Object component = components.get(type);
        if (component == null) {
            throw new IllegalArgumentException("No component registered for " + type.getName());
        }
        return component;
    }
}
