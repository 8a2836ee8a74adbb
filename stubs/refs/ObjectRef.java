// Stand-in for kotlin.jvm.internal.Ref.ObjectRef under a made-up name.
package refs;

public final class ObjectRef {
    public Object element;
}
