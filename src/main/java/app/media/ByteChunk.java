/*
 * Byte array paired with a mutable read offset that starts at zero.
 */
package app.media;

public final class ByteChunk {
	public final byte[] data;
	public int offset;

	public ByteChunk(byte[] bArr) {
		this.data = bArr;
	}
}
