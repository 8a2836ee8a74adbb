// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the other version's binder-token registry (kind 16; its poster BinderDeathWatcher stays out).
package app.bridge;

public class WindowTokenRegistry {
    public java.util.Map<Object, Object> tokens;
    public java.util.Map<Object, Object> viewsByToken;

    public void syncState() {}

    public void notifyChanged() {}
}
