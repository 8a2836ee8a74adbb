// Stand-in for CameraX's ImageReaderProxys factory.
package app.widget;

public final class ImageReaders {
  private ImageReaders() {
  }

  /**
   * Every argument is ignored and an empty handle is returned, whereas CameraX builds a reader of
   * the given width, height, format and image count.
   */
  public static encoding.ReaderHandle create(int width, int height, int format, int maxImages) {
    return new encoding.ReaderHandle();
  }
}
