// Stand-in, members only, for a library interface that R8 merged into app/platform/MediaNotifications: a marker interface of a library.
package l1;

public interface n_2 {
}
