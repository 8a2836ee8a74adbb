// Stand-in for the firebase-encoders descriptor helpers (s = annotation property, m = tag level, y = build) under an obfuscated name; no behaviour.
package U5;

public final class b_2 {
    private b_2() {
    }

    public static Object s(Class<?> annotationType, Object annotation) {
        return annotation;
    }

    public static Object m(Object property, int tag) {
        return property;
    }

    public static Object y(Object property) {
        return property;
    }
}
