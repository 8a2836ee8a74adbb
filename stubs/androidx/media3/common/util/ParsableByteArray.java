// Stand-in for media3's ParsableByteArray: getData, reset and the big-endian reads Mp4BoxReader calls.
package androidx.media3.common.util;

public final class ParsableByteArray {
    private byte[] data;
    private int position;

    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
    }

    public byte[] getData() {
        return data;
    }

    /** reset(limit): position 0, room for at least limit bytes. */
    public void reset(int limit) {
        // Keeps no limit; media3's reset also records limit as the end of readable data.
        if (data.length < limit) data = new byte[limit];
        position = 0;
    }

    public int readInt() {
        int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    public long readUnsignedLongToLong() {
        long value = (readUnsignedInt() << 32) | readUnsignedInt();
        if (value < 0) throw new IllegalStateException("Top bit not zero: " + value);
        return value;
    }
}
