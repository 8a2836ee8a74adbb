/*
 * Wraps another h0_2 and hides quality levels that a device quirk flags for this device. A quality
 * passes only if the delegate supports it and no applicable VideoQualityQuirk rejects it. Profile
 * lookups go through the same check, so the two methods agree.
 */
package camera.quality;

import D.F_2;
import D.J0_2;
import D.h0_2;
import D.i0_2;

import U.g_2;

import android.media.CamcorderProfile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.compat.quirk.SurfaceProcessingQuirk;
import androidx.camera.video.internal.compat.quirk.VideoQualityQuirk;

import java.util.HashMap;

/** Filters quality profiles that a device quirk marks as problematic. */
public final class VideoQualityFilter implements h0_2 {

    @NonNull
    public final h0_2 mDelegate;
    @NonNull
    public final F_2 mDeviceInfo;
    @NonNull
    public final J0_2 mQuirks;

    public VideoQualityFilter(@NonNull F_2 deviceInfo,
            @NonNull h0_2 delegate,
            @NonNull J0_2 quirks) {
        mDelegate = delegate;
        mDeviceInfo = deviceInfo;
        mQuirks = quirks;
    }

    @Override
    public boolean n(int quality) {
        // The delegate's verdict comes first, and the quirk pass never revives a quality the
        // delegate rejects.
        if (!mDelegate.n(quality)) {
            return false;
        }

        final g_2 videoQuality = QUALITY_BY_ID.get(quality);
        // Codes missing from QUALITY_BY_ID, such as QUALITY_QVGA, cannot be matched against quirks
        // and stay supported.
        if (videoQuality == null) {
            return true;
        }

        for (VideoQualityQuirk videoQualityQuirk : mQuirks.h(VideoQualityQuirk.class)) {
            if (videoQualityQuirk != null && videoQualityQuirk.d(mDeviceInfo, videoQuality)) {
                // A matching quirk that is also a SurfaceProcessingQuirk whose a() returns true is
                // skipped and does not reject the quality.
                if (videoQualityQuirk instanceof SurfaceProcessingQuirk
                        && ((SurfaceProcessingQuirk) videoQualityQuirk).a()) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    @Nullable
    @Override
    public i0_2 u(int quality) {
        // Returns null for any quality that n rejects, even when the delegate holds a profile for
        // it.
        return n(quality) ? mDelegate.u(quality) : null;
    }

    /**
     * Maps CamcorderProfile quality codes to g_2 values; the static block fills it once and n
     * reads it.
     */
    public static final HashMap<Integer, g_2> QUALITY_BY_ID = new HashMap<>();
    static {
        QUALITY_BY_ID.put(CamcorderProfile.QUALITY_HIGH, g_2.j);
        QUALITY_BY_ID.put(CamcorderProfile.QUALITY_2160P, g_2.h);
        QUALITY_BY_ID.put(CamcorderProfile.QUALITY_1080P, g_2.g);
        QUALITY_BY_ID.put(CamcorderProfile.QUALITY_720P, g_2.f);
        QUALITY_BY_ID.put(CamcorderProfile.QUALITY_480P, g_2.e);
        QUALITY_BY_ID.put(CamcorderProfile.QUALITY_LOW, g_2.i);
    }
}
