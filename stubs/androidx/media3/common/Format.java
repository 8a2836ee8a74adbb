// Stand-in for media3's Format; only passed around here.
package androidx.media3.common;

/**
 * Carries no fields here, unlike media3's Format.
 */
public class Format {
}
