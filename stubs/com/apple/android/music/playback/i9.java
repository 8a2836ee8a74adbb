// Stand-in, members only, for an obfuscated player internal of the music SDK (closed, not served) that app/playback/* calls.
package com.apple.android.music.playback;

public class i9 {
    public void a(pm event) {}

    public void b(pm event) {}

    public void c(pm event) {}

    public void d(pm event) {}

    public void e(pm event) {}

    public void f(pm event) {}

    public void g(pm event) {}
}
