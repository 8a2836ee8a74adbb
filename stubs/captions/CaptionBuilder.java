// Stand-in for media3's Cue.Builder.
package captions;

public class CaptionBuilder {
  public CharSequence text;
  public float line;
  public int lineType;
  public int lineAnchor;
  public float position;
  public float size;
  public float textSize;
  public int textSizeType;
  public int verticalType;

  public Caption build() {
    return new Caption(text, null, null, null, line, lineType, lineAnchor, position, 0, textSizeType, textSize, size, 0, false, 0, verticalType, 0, 0);
  }
}
