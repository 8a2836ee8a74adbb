// Stand-in, members only, for a library interface that R8 merged into app/platform/MediaNotifications: a header sniffer (i = does the first byte match).
package g4;

public interface l_2 {
    boolean i(byte[] header);
}
