// Stand-in for kotlin.jvm.internal.Ref.ObjectRef under a made-up name (value = element).
package support;

public final class Ref {
    public Object value;
}
