// Stand-in for media3's Timeline; only passed around here.
package androidx.media3.common;

/**
 * Empty here; media3's Timeline is abstract and lists windows and periods.
 */
public class Timeline {
}
