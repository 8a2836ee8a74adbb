// Stand-in for media3's ParsableByteArray (obfuscated name): reset and the big-endian reads Mp4BoxReader calls.
package N0;

public final class v_2 {
    public byte[] a;
    private int position;

    public v_2(int limit) {
        this.a = new byte[limit];
    }

    /** reset(limit): position 0, room for at least limit bytes. */
    public void J(int limit) {
        if (a.length < limit) a = new byte[limit];
        position = 0;
    }

    /** readInt */
    public int m() {
        int value = ((a[position] & 0xFF) << 24) | ((a[position + 1] & 0xFF) << 16)
                | ((a[position + 2] & 0xFF) << 8) | (a[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    /** readUnsignedInt */
    public long B() {
        return m() & 0xFFFFFFFFL;
    }

    /** readUnsignedLongToLong */
    public long F() {
        long value = (B() << 32) | B();
        if (value < 0) throw new IllegalStateException("Top bit not zero: " + value);
        return value;
    }
}
