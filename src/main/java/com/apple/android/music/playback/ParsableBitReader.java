package com.apple.android.music.playback;

/**
 * Wraps a byte array, providing a set of methods for parsing data from it. Use the {@link
 * #reset(byte[], int)} to set the data to wrap.
 */
public final class ParsableBitReader {

    public byte[] data;

    /**
     * readPosition is a byte index into data, and bitOffset is 0 to 7 within that byte, counted
     * from the most significant bit.
     */
    public int bitOffset;
    public int limit;
    public int readPosition;

    /** Creates a new instance that initially has no backing data. */
    public ParsableBitReader() {
        data = Util.EMPTY_BYTE_ARRAY;
    }

    public ParsableBitReader(byte[] data) {
        this(data, data.length);
    }

    public ParsableBitReader(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** Returns the number of bits yet to be read. */
    public int getBitsLeft() {
        return (limit - readPosition) * 8 - bitOffset;
    }

    /** Sets the {@code data} to be parsed and resets the reading offset to 0. */
    public void reset(byte[] data, int limit) {
        this.data = data;
        readPosition = 0;
        bitOffset = 0;
        this.limit = limit;
    }

    /** Sets the reading offset in bits. */
    public void setPosition(int position) {
        // For example, position 19 gives readPosition 2 and bitOffset 3.
        bitOffset = position - ((readPosition = position / 8) * 8);
        assertValidState();
    }

    /**
     * Skips bits and moves current reading position forward.
     *
     * @param numBits The number of bits to skip.
     */
    public void skipBits(int numBits) {
        readPosition += numBits / 8;
        // For example, skipping 5 bits at bitOffset 6 yields bitOffset 11, which carries into
        // readPosition + 1 with bitOffset 3.
        bitOffset += numBits - ((numBits / 8) * 8);
        if (bitOffset > 7) {
            readPosition++;
            bitOffset -= 8;
        }
        assertValidState();
    }

    /**
     * Reads {@code numBits} bits into the lowest bits of an <code>int</code>.
     *
     * @param numBits The number of bits to read (between 0 and 32).
     * @return An int whose lowest numBits bits are the bits read from the bit array or zero if
     *     numBits is 0.
     */
    public int readBits(int numBits) {
        if (numBits == 0) {
            return 0;
        }

        int returnValue = 0;
        bitOffset += numBits;
        // Whole bytes are taken while more than 8 bits remain, and the leftover bits come from the
        // top of the current byte. For example, 12 bits from offset 0 take byte 0 shifted left by
        // 4, then the top 4 bits of byte 1.
        while (bitOffset > 8) {
            bitOffset -= 8;
            returnValue |= (data[readPosition++] & 0xFF) << bitOffset;
        }
        returnValue |= (data[readPosition] & 0xFF) >> (8 - bitOffset);

        // When numBits is 32 the shift is 0, so all bits are kept.
        returnValue &= 0xFFFFFFFF >>> (32 - numBits);
        if (bitOffset == 8) {
            bitOffset = 0;
            readPosition++;
        }
        assertValidState();
        return returnValue;
    }

    /**
     * Reads a single bit.
     *
     * @return {@code true} if the bit is set, otherwise {@code false}.
     */
    public boolean readBit() {
        boolean returnValue = (data[readPosition] & (0x80 >> bitOffset)) != 0;
        bitOffset++;
        if (bitOffset == 8) {
            bitOffset = 0;
            readPosition++;
        }
        assertValidState();
        return returnValue;
    }

    /** Reads 4 bits and then 32 bits, and returns them as the high and low parts of a long. */
    public long readLong() {
        // This reads 36 bits in total. The 4-bit part lands in bits 32 to 35, so high 0x3 and low
        // 0x1 give 0x300000001.
        int high = readBits(4);
        int low = readBits(32);
        int apiLevel = Util.apiLevel;
        return (high & 0xffffffffL) << 32 | low & 0xffffffffL;
    }

    /**
     * Reads {@code length} bits into {@code buffer}, starting at the current position.
     *
     * @param buffer The byte array in which the read data is placed.
     * @param length The number of bits to read.
     */
    public void readBytes(byte[] buffer, int length) {
        // length counts bits, not bytes. Each whole output byte is assembled from two source bytes
        // at the current bitOffset.
        int byteLimit = length >> 3;

        for (int i = 0; i < byteLimit; i++) {
            buffer[i] = (byte) (data[readPosition++] << bitOffset);
            buffer[i] |= (data[readPosition] & 0xff) >> (8 - bitOffset);
        }

        length = length & 0x07;
        if (length == 0) {
            return;
        }
        // Only the top length bits of the last output byte are cleared and filled, and its lower
        // bits are kept.
        buffer[byteLimit] &= 0xFF >> length;

        if (bitOffset + length > 8) {
            // Read the first byte.
            buffer[byteLimit] |= ((data[readPosition++] & 0xff) << bitOffset);
            bitOffset -= 8;
        }
        bitOffset += length;
        // Read the remaining bits.

        buffer[byteLimit] |= ((data[readPosition] & 0xff) >> (8 - bitOffset)) << (8 - length);

        if (bitOffset == 8) {
            bitOffset = 0;
            readPosition++;
        }
        assertValidState();
    }

    /**
     * The position may equal limit only with bitOffset 0. This runs after the position has moved,
     * so a failing read leaves the state advanced.
     */
    public void assertValidState() {
        if (readPosition >= 0) {
            if (readPosition < limit || readPosition == limit && bitOffset == 0) {
                return;
            }
        }
        throw new IllegalStateException();
    }
}
