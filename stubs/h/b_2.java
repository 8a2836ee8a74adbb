// Stand-in, members only, for a library interface that R8 merged into app/platform/MediaNotifications: a no-argument callback.
package h;

public interface b_2 {
    void a();
}
