// Stand-in for media3's Clock interface; only passed around here.
package androidx.media3.common.util;

/**
 * Declares no methods here, unlike media3's Clock.
 */
public interface Clock {
}
