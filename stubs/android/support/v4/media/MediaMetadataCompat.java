// Stand-in for support-v4 MediaMetadataCompat: read from a parcel of platform metadata; G = getString, a = getBitmap,
// b = the platform metadata it came from.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class MediaMetadataCompat {
    public static final Parcelable.Creator<MediaMetadataCompat> CREATOR = new Parcelable.Creator<MediaMetadataCompat>() {
        @Override
        public MediaMetadataCompat createFromParcel(Parcel in) {
            return new MediaMetadataCompat(in.readBundle(MediaMetadataCompat.class.getClassLoader()));
        }

        @Override
        public MediaMetadataCompat[] newArray(int size) {
            return new MediaMetadataCompat[size];
        }
    };

    private final Bundle bundle;
    public MediaMetadata b;

    MediaMetadataCompat(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String G(String key) {
        CharSequence text = bundle.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    public Bitmap a(String key) {
        try {
            return bundle.getParcelable(key);
        } catch (Exception e) {
            return null;
        }
    }

    public MediaMetadata getMediaMetadata() {
        // Gives b as it was set, null when nothing set it; the support library builds the platform
        // metadata from the bundle when none is held.
        return b;
    }
}
