// Stand-in for media3's C: the PCM encoding constants (media3's values).
package androidx.media3.common;

public final class C {
    private C() {
    }

    public static final int ENCODING_PCM_16BIT = 2;
    public static final int ENCODING_PCM_FLOAT = 4;
    public static final int ENCODING_PCM_24BIT = 21;
    public static final int ENCODING_PCM_32BIT = 22;
    public static final int ENCODING_PCM_24BIT_BIG_ENDIAN = 0x50000000;
    public static final int ENCODING_PCM_32BIT_BIG_ENDIAN = 0x60000000;

    /** Bytes of one sample of a PCM encoding, or -1 for another encoding. */
    public static int bytesPerSample(int encoding) {
        switch (encoding) {
            case ENCODING_PCM_16BIT:
                return 2;
            case ENCODING_PCM_24BIT:
            case ENCODING_PCM_24BIT_BIG_ENDIAN:
                return 3;
            case ENCODING_PCM_FLOAT:
            case ENCODING_PCM_32BIT:
            case ENCODING_PCM_32BIT_BIG_ENDIAN:
                return 4;
            default:
                return -1;
        }
    }
}
