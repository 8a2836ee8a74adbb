// Stand-in for a bundled library's file-header check interface under a made-up name; members only.
package formats;

public interface HeaderMatcher {
    boolean checkHeader(byte[] header);
}
