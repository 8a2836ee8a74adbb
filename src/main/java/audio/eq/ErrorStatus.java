/*
 * Immutable pair of a band code and a revision; the shared DEFAULT, band zero, means no error.
 */
package audio.eq;

public final class ErrorStatus
{
    public static final ErrorStatus DEFAULT = new ErrorStatus(0, 0);

    public final int band;
    public final long revision;

    public ErrorStatus(int band, long revision) {
        this.band = band;
        this.revision = revision;
    }
}
