package com.lordatix.ultrapod;

/** Wi-Fi variant of the system download foreground service. */
public final class SystemWifiDownloadForegroundService extends
        SystemDownloadForegroundService {
    public final boolean wifiOnly;

    public SystemWifiDownloadForegroundService() {
        wifiOnly = true;
    }

    /**
     * wifiOnly is set to true in the constructor and never changes, so this variant always
     * requires Wi-Fi.
     */
    @Override
    public boolean shouldRequireWifi() {
        return wifiOnly;
    }
}
