/*
 * Serializes a pssh box in ByteBuffer's default big-endian order: size, type, a zero
 * version-and-flags word, the system UUID's 16 bytes, then the data length and bytes when data is
 * present.
 */
package com.apple.android.music.playback;

import java.nio.ByteBuffer;
import java.util.UUID;

public abstract class PsshBoxBuilder {
    public static byte[] buildPsshBox(UUID systemType, byte[] data) {
        int dataLength = (data != null) ? data.length : 0;
        // The 32-byte header is 4 bytes of size, 4 of type, 4 of version and flags, 16 of UUID and
        // 4 of data length. Null or empty data still allocates 32 bytes, leaving the last four
        // zero.
        int psshBoxLength = dataLength + 20 + 4 + 8;

        ByteBuffer psshBoxBuffer = ByteBuffer.allocate(psshBoxLength);
        psshBoxBuffer.putInt(psshBoxLength);
        // Box type "pssh"
        psshBoxBuffer.putInt(1886614376);

        psshBoxBuffer.putInt(0);

        psshBoxBuffer.putLong(systemType.getMostSignificantBits());
        psshBoxBuffer.putLong(systemType.getLeastSignificantBits());

        if (data != null && data.length != 0) {
            psshBoxBuffer.putInt(data.length);
            psshBoxBuffer.put(data);
        }
        return psshBoxBuffer.array();
    }
}
