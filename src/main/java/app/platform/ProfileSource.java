/*
 * Offers camcorder profile lookups through CamcorderProfile, an app-signature lookup, scroll
 * feedback callbacks that do nothing, and a header test whose rule depends on variant. The
 * no-argument and boolean constructors both set variant 7, which takes the default header branch.
 */
package app.platform;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.CamcorderProfile;

import camera.CamcorderProfileProvider;
import common.ScrollFeedback;
import formats.HeaderMatcher;
import setup.SetupHook;

/**
 * Shared implementation whose header check depends on {@code variant}.
 */
public class ProfileSource implements CamcorderProfileProvider, ScrollFeedback, HeaderMatcher {
    public static ProfileSource instance;
    public final int variant;

    public ProfileSource(int variant) {
        this.variant = variant;
    }

    @Override
    public boolean checkHeader(byte[] header) {
        // The header must hold at least one byte, or four for variant 2, or indexing throws.
        // Variant 1 tests for 1, and every variant other than 1 and 2 tests for 9.
        switch (this.variant) {
            case 1:
                return header[0] == 1;
            case 2:
                // First four bytes read as a big-endian int must equal 0x06000000.
                return (header[0] << 24) + (header[1] << 16) + (header[2] << 8) + header[3] == 100663296;
            default:
                return header[0] == 9;
        }
    }

    @Override
    public CamcorderProfile getProfile(int cameraId, int quality) {
        return CamcorderProfile.get(cameraId, quality);
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array, and an
        // unknown package throws NameNotFoundException.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    @Override
    public boolean hasProfile(int cameraId, int quality) {
        return CamcorderProfile.hasProfile(cameraId, quality);
    }

    @Override
    public void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
    }

    @Override
    public void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
    }

    public ProfileSource(boolean flag) {
        this.variant = 7;
    }

    public ProfileSource() {
        this.variant = 7;
        // Constructs a SetupHook and keeps no reference to it, so only the effects of its
        // constructor remain.
        new SetupHook();
    }
}
