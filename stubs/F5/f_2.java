// Stand-in for kotlin.text.Regex under an obfuscated name (b = the java Pattern, a = replace with a transform); it also serves UsbWheelPlugin's use of the name as kotlin.jvm.internal.Ref.ObjectRef (no-arg constructor, b = element).
package F5;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public class f_2 {
    private final Regex regex;
    public Object b;

    public f_2() {
        this.regex = null;
    }

    public f_2(String pattern) {
        this.regex = new Regex(pattern);
        this.b = regex.toPattern();
    }

    public final String a(CharSequence input, Function1 transform) { return regex.replace(input, transform); }
}
