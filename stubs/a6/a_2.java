// Stand-in for androidx.webkit's BoundaryInterfaceReflectionUtil.castToSuppLibClass (members only).
package a6;

public final class a_2 {
    public static Object a(Class<?> type, Object invocationHandler) {
        return null;
    }
}
