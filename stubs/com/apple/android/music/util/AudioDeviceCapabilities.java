// Stand-in for the music SDK's audio device capability check (Kotlin object with a companion): no Dolby Digital Plus output here.
package com.apple.android.music.util;

public final class AudioDeviceCapabilities {
    public static final AudioDeviceCapabilities Companion = new AudioDeviceCapabilities();
    public static final AudioDeviceCapabilities INSTANCE = Companion;

    private AudioDeviceCapabilities() {
    }

    public boolean isDolbyDigitalPlusAvailable() {
        return false;
    }
}
