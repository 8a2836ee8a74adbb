// Stand-in for media3's TtmlRegion.
package ttml;

public class Region {
  public float position;
  public float line;
  public int lineType;
  public int lineAnchor;
  public float width;
  public float height;
  public int textSizeType;
  public float textSize;
  public int verticalType;
}
