// Stand-in for firebase-encoders' FieldDescriptor (obfuscated name): a field name and its property map. Members only.
package L3;

public final class c_2 {
    public final String a;
    public final java.util.Map b;

    public c_2(String name, java.util.Map properties) {
        this.a = name;
        this.b = properties;
    }
}
