/*
 * Fills "%s" placeholders in a template with the arguments and does not fail on any argument. Each
 * argument is first turned into a string in place: null becomes "null". A toString that throws is
 * logged as a warning and replaced by a marker holding the class name, identity hash and exception
 * class. Placeholders are then filled left to right, and unmatched ones stay as written.
 */
package camera.pigeon;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LenientFormatter {
    // Replaces each "%s" in the template with the next argument
    public static String format(String template, Object... args) {
        String text;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                text = "null";
            } else {
                try {
                    text = arg.toString();
                } catch (Exception e) {
                    String identity = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(identity), e);
                    text = "<" + identity + " threw " + e.getClass().getName() + ">";
                }
            }
            // Writes back into the caller's array, so an array passed in holds strings after the
            // call.
            args[i] = text;
        }
        // Reserves about 16 characters per argument plus the template; the builder grows past that
        // if needed.
        StringBuilder builder = new StringBuilder((args.length * 16) + template.length());
        int argIndex = 0;
        int start = 0;
        while (true) {
            int length = args.length;
            if (argIndex < length) {
                int placeholderIndex = template.indexOf("%s", start);
                if (placeholderIndex == -1) {
                    break;
                }
                builder.append(template, start, placeholderIndex);
                builder.append(args[argIndex]);
                start = placeholderIndex + 2;
                argIndex++;
            } else {
                break;
            }
        }
        builder.append(template, start, template.length());
        // Arguments left without a placeholder are appended in brackets
        if (argIndex < args.length) {
            // For example, ("a %s b", 1, 2) gives "a 1 b [2]", and ("%s %s", 1) gives "1 %s".
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int rest = argIndex + 1; rest < args.length; rest++) {
                builder.append(", ");
                builder.append(args[rest]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
