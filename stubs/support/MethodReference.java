// Stand-in for kotlin's FunctionReferenceImpl under a made-up name (its extra last int is R8's); hands on to kotlin-stdlib, which gives equals and hashCode.
package support;

public class MethodReference extends kotlin.jvm.internal.FunctionReferenceImpl {
    public MethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
