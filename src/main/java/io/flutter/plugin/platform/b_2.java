/*
 * Static wrappers around framework calls whose typed overloads exist only from API 33, so code
 * that calls them must check the version first. Each wrapper is a single call. The two parcelable
 * reads return Object, which leaves the cast to the caller.
 */
package io.flutter.plugin.platform;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.VibrationAttributes;

/**
 * The app's outlined API-33 framework calls (not part of the Flutter embedding). Each one is the
 * typed form of the call that the caller makes untyped below API 33.
 */
public final class b_2 {
  private b_2() {}

  /** Application-info flags 0 (API 33). */
  public static PackageManager.ApplicationInfoFlags e() {
    // Zero asks for no optional information.
    return PackageManager.ApplicationInfoFlags.of(0);
  }

  /** Package-info flags 0 (API 33). */
  public static PackageManager.PackageInfoFlags g() {
    return PackageManager.PackageInfoFlags.of(0);
  }

  /** Vibration attributes for touch feedback (API 33). */
  public static VibrationAttributes j() {
    return VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH);
  }

  /** The USB device extra of a USB intent (API 33). */
  public static Object l(Intent intent) {
    return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
  }

  /** The media session token of a notification's extras (API 33). */
  public static Object m(Bundle extras) {
    // The key is the value of Notification.EXTRA_MEDIA_SESSION, under which a media-style
    // notification stores its session token.
    return extras.getParcelable("android.mediaSession", MediaSession.Token.class);
  }

  /** Package info with typed flags (API 33). */
  public static PackageInfo q(PackageManager packageManager, String packageName, PackageManager.PackageInfoFlags flags)
      throws PackageManager.NameNotFoundException {
    // Throws NameNotFoundException when no package of that name is installed.
    return packageManager.getPackageInfo(packageName, flags);
  }
}
