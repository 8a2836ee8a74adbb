// Stand-in for media3's DeleteTextSpan.
package ttml;

public class MarkerSpan {
}
