// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the music SDK's player internals (kinds 8 to 14).
package com.apple.android.music.playback;

public class y5_2 {
    public void a(z5 value) {}
}
