/*
 * Declares a final Utf16Support subclass that adds no members of its own.
 */
package app.compat;

public final class DefaultCompatAdapter extends Utf16Support {
}
