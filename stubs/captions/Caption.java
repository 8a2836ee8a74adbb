// Stand-in for media3's Cue.
package captions;

import android.graphics.Bitmap;

public class Caption {
  public final CharSequence text;
  public final Bitmap bitmap;

  public Caption(CharSequence text, Object textAlignment, Object multiRowAlignment, Bitmap bitmap, float line, int lineType, int lineAnchor,
      float position, int positionAnchor, int textSizeType, float textSize, float size, float bitmapHeight, boolean windowColorSet,
      int windowColor, int verticalType, float shearDegrees, int zIndex) {
    this.text = text;
    this.bitmap = bitmap;
  }
}
