// Stands in for a CameraX feature session built from a context and its codec helpers (called members only).
package app.feature;

import android.content.Context;

import app.codec.Codec;
import app.decoding.Decoder;

public final class FeatureSession {
  public final Context context;
  public final Codec codec;
  public final Decoder decoder;

  public FeatureSession(Context context, Codec codec, Decoder decoder) {
    this.context = context;
    this.codec = codec;
    this.decoder = decoder;
  }
}
