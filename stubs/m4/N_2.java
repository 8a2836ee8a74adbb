// Stand-in for ICU4J's ULocale under an obfuscated name (d = forLocale); hands on to com.ibm.icu.
package m4;

import com.ibm.icu.util.ULocale;
import java.util.Locale;

public final class N_2 {
    public final ULocale locale;

    private N_2(ULocale locale) {
        this.locale = locale;
    }

    public static N_2 d(Locale locale) {
        return new N_2(ULocale.forLocale(locale));
    }
}
