// Stand-in for kotlin.text.Regex under a made-up name (the obfuscated F5.f_2 in other files); the no-arg form serves as kotlin.jvm.internal.Ref.ObjectRef (value = element).
package app.text;

public final class PatternRef extends F5.f_2 {
    public Object value;

    public PatternRef() {
        super();
    }

    public PatternRef(String pattern) {
        super(pattern);
    }

    /** The int is the compiler's default-argument mask; no options are passed. */
    public PatternRef(String pattern, int defaults) {
        super(pattern);
    }
}
