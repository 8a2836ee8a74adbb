/*
 * Bundles the settings, clock and timebase quirk, which are fixed at construction, with two
 * mutable slots: a last capture state that starts null and a last timestamp in nanoseconds that
 * starts at -1.
 */
package camera.quality;

import D.c1_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk;

import b0.D_2;

public final class CameraTimebaseState {
    @NonNull
    public final D_2 settings;
    @NonNull
    public final c1_2 clock;
    @NonNull
    public final CameraUseInconsistentTimebaseQuirk timebaseQuirk;
    @Nullable
    public c1_2 lastCaptureState;
    public long lastTimestampNanos = -1L;

    public CameraTimebaseState(
            @NonNull D_2 settings,
            @NonNull c1_2 clock,
            @NonNull CameraUseInconsistentTimebaseQuirk quirk) {
        this.settings = settings;
        this.clock = clock;
        this.timebaseQuirk = quirk;
    }
}
